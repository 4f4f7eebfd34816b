// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity;

import net.minecraft.world.World;

/** A mob that may have an attack target. */
public class MobEntity extends LivingEntity {
    private LivingEntity attackTarget;

    public MobEntity(EntityType<? extends MobEntity> type, World world) {
        super(type, world);
    }

    public LivingEntity func_70638_az() { return attackTarget; }
    public void func_70624_b(LivingEntity target) { this.attackTarget = target; }
}
