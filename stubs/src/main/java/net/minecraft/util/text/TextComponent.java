// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.text;

/** Base of the text components. The stand-in draws no styles, so a formatting added changes nothing. */
public abstract class TextComponent implements IFormattableTextComponent {

    @Override
    public IFormattableTextComponent func_240699_a_(TextFormatting formatting) {
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
