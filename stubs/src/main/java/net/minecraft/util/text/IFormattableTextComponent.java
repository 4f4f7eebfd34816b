// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.text;

/** A text component whose style can be changed. */
public interface IFormattableTextComponent extends ITextComponent {

    /** Adds a formatting to the style (mergeStyle). */
    IFormattableTextComponent func_240699_a_(TextFormatting formatting);
}
