// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

/** Outcome of using an item. */
public enum ActionResultType {
    SUCCESS,
    PASS
}
