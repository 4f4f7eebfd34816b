// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity;

import net.minecraft.world.World;

/** A mob; the stand-in has no AI, so it targets nobody. */
public class MobEntity extends LivingEntity {
    public MobEntity(EntityType<? extends MobEntity> type, World world) {
        super(type, world);
    }

    public LivingEntity func_70638_az() { return null; }
}
