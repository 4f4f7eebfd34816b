// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.text;

/** Text styles (the one the mod uses). */
public enum TextFormatting {
    BOLD
}
