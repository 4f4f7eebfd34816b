// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.registries;

import net.minecraft.block.Block;
import net.minecraft.entity.EntityType;
import net.minecraft.item.Item;
import net.minecraft.util.registry.Registry;

/** The game registries the mod looks names up in (they share the vanilla registries). */
public class ForgeRegistries {
    public static final IForgeRegistry<Item> ITEMS = Registry.field_212630_s;
    public static final IForgeRegistry<Block> BLOCKS = Registry.field_212618_g;
    public static final IForgeRegistry<EntityType<?>> ENTITIES = Registry.field_212629_r;
}
