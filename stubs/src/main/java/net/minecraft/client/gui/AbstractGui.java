// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.util.text.ITextComponent;

/** Drawing helpers. Fills draw nothing; text goes to the font, which records it for the frame. */
public abstract class AbstractGui {

    /** fill */
    public static void func_238467_a_(MatrixStack matrixStack, int minX, int minY, int maxX, int maxY, int color) {
    }

    /** drawCenteredString */
    public static void func_238471_a_(MatrixStack matrixStack, FontRenderer font, String text, int x, int y, int color) {
        font.func_238405_a_(matrixStack, text, x - font.func_78256_a(text) / 2f, y, color);
    }

    /** drawCenteredString for a component */
    public static void func_238472_a_(MatrixStack matrixStack, FontRenderer font, ITextComponent text, int x, int y, int color) {
        font.func_243246_a(matrixStack, text, x - font.func_238414_a_(text) / 2f, y, color);
    }

    /** drawString */
    public static void func_238476_c_(MatrixStack matrixStack, FontRenderer font, String text, int x, int y, int color) {
        font.func_238405_a_(matrixStack, text, x, y, color);
    }
}
