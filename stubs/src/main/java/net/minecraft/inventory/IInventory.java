// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory;

import net.minecraft.item.ItemStack;

/** Indexed item slots. */
public interface IInventory {
    ItemStack func_70301_a(int index);
    void func_70299_a(int index, ItemStack stack);
}
