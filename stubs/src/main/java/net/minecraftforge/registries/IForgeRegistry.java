// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

/** Read access to a registry by name. */
public interface IForgeRegistry<V extends ForgeRegistryEntry<V>> {
    boolean containsKey(ResourceLocation key);
    V getValue(ResourceLocation key);
}
