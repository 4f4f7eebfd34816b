// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

/** Key naming a registry entry, e.g. a dimension. */
public class RegistryKey<T> {
    private final ResourceLocation location;

    public RegistryKey(ResourceLocation location) {
        this.location = location;
    }

    public ResourceLocation func_240901_a_() {
        return location;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + location + "]";
    }
}
