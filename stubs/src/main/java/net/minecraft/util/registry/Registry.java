// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.block.Block;
import net.minecraft.block.Blocks;
import net.minecraft.entity.EntityType;
import net.minecraft.item.Item;
import net.minecraft.item.Items;
import net.minecraft.util.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistryEntry;
import net.minecraftforge.registries.IForgeRegistry;

/**
 * Name-to-entry registry with a default entry for unknown names. Items, blocks and entity types
 * register themselves here when their classes load, so lookups by name ("minecraft:stone") work.
 */
public class Registry<T extends ForgeRegistryEntry<T>> implements IForgeRegistry<T> {
    public static final Registry<Block> field_212618_g = new Registry<>("air");
    public static final Registry<Item> field_212630_s = new Registry<>("air");
    public static final Registry<EntityType<?>> field_212629_r = new Registry<>("pig");

    static {
        // Load the entry classes so their constants are registered before any lookup.
        Object bootstrap = Blocks.field_150350_a;
        bootstrap = Items.field_190931_a;
        bootstrap = EntityType.field_200729_aH;
    }

    private final Map<String, T> entries = new LinkedHashMap<>();
    private final String defaultName;

    private Registry(String defaultName) {
        this.defaultName = new ResourceLocation(defaultName).toString();
    }

    public static <V extends ForgeRegistryEntry<V>, E extends V> E func_218322_a(Registry<V> registry, String name, E value) {
        ResourceLocation location = new ResourceLocation(name);
        value.setRegistryName(location);
        registry.entries.put(location.toString(), value);
        return value;
    }

    /** Entry by name, or the default entry when the name is unknown. */
    public T func_82594_a(ResourceLocation name) {
        T value = name == null ? null : entries.get(name.toString());
        return value != null ? value : entries.get(defaultName);
    }

    @Override public boolean containsKey(ResourceLocation key) { return entries.containsKey(key.toString()); }
    @Override public T getValue(ResourceLocation key) { return func_82594_a(key); }
}
