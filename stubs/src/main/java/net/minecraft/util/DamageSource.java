// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

import net.minecraft.entity.Entity;

/** Cause of damage: a type name and the entity ultimately responsible, if any. */
public class DamageSource {
    private final String type;
    private final Entity trueSource;

    public DamageSource(String type) {
        this(type, null);
    }

    public DamageSource(String type, Entity trueSource) {
        this.type = type;
        this.trueSource = trueSource;
    }

    public Entity func_76346_g() { return trueSource; }
    public String func_76355_l() { return type; }
}
