// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.monster;

import net.minecraft.entity.EntityType;
import net.minecraft.entity.MobEntity;
import net.minecraft.world.World;

/** A hostile mob (zombie, skeleton, creeper, ...). */
public class MonsterEntity extends MobEntity {
    public MonsterEntity(EntityType<? extends MonsterEntity> type, World world) {
        super(type, world);
    }
}
