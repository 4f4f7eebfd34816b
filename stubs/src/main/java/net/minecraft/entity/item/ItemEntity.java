// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.item;

import net.minecraft.entity.Entity;
import net.minecraft.entity.EntityType;
import net.minecraft.item.ItemStack;
import net.minecraft.world.World;

/** A dropped item stack. */
public class ItemEntity extends Entity {
    private final ItemStack item;

    public ItemEntity(World world, double x, double y, double z, ItemStack stack) {
        super(EntityType.field_200765_E, world);
        func_70107_b(x, y, z);
        this.item = stack;
    }

    public ItemStack func_92059_d() { return item; }
}
