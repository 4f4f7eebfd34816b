// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

import net.minecraft.item.Item;

/** Anything that stands for an item (items, blocks). */
public interface IItemProvider {
    Item func_199767_j();
}
