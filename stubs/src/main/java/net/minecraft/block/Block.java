// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.block;

import net.minecraft.item.Item;
import net.minecraft.util.IItemProvider;
import net.minecraft.util.registry.Registry;
import net.minecraftforge.registries.ForgeRegistryEntry;

/** A block kind; it has a single state and is named by its registry name. */
public class Block extends ForgeRegistryEntry<Block> implements IItemProvider {
    private final BlockState defaultState = new BlockState(this);

    public BlockState func_176223_P() {
        return defaultState;
    }

    /** The item of the same name, or air when the block has none. */
    @Override
    public Item func_199767_j() {
        return Registry.field_212630_s.func_82594_a(getRegistryName());
    }
}
