// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory.container;

/** Kinds of container slot click. */
public enum ClickType {
    PICKUP,
    QUICK_MOVE,
    SWAP
}
