// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.text;

/** A piece of chat/GUI text. */
public interface ITextComponent {

    /** The plain text, with no formatting codes. */
    String getString();
}
