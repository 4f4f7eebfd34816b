// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.registries;

import net.minecraft.util.ResourceLocation;

/** Base of anything kept in a registry: carries its registry name. */
public abstract class ForgeRegistryEntry<V> {
    private ResourceLocation registryName;

    @SuppressWarnings("unchecked")
    public final V setRegistryName(ResourceLocation name) {
        this.registryName = name;
        return (V) this;
    }

    public final ResourceLocation getRegistryName() {
        return registryName;
    }

    @Override
    public String toString() {
        return registryName != null ? registryName.toString() : super.toString();
    }
}
