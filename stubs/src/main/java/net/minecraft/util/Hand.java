// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

/** The hand holding an item. */
public enum Hand {
    MAIN_HAND,
    OFF_HAND
}
