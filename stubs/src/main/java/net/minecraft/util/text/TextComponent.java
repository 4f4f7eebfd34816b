// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.text;

import java.util.EnumSet;
import java.util.Set;

/** Base of the text components: holds the formattings of the style. */
public abstract class TextComponent implements IFormattableTextComponent {
    private final Set<TextFormatting> style = EnumSet.noneOf(TextFormatting.class);

    @Override
    public IFormattableTextComponent func_240699_a_(TextFormatting formatting) {
        style.add(formatting);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
