// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.potion;

import net.minecraftforge.registries.ForgeRegistryEntry;

/** A status effect kind. */
public class Effect extends ForgeRegistryEntry<Effect> {
}
