// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.text.ITextComponent;

/**
 * Draws no glyphs: each string drawn is recorded, without its formatting codes, in the list of the
 * frame being drawn. Every glyph is taken as 6 px wide.
 */
public class FontRenderer {
    private static final List<String> frame = new ArrayList<>();
    /** Where each string of the frame was drawn: {x, y}. */
    private static final List<float[]> framePositions = new ArrayList<>();

    /** Starts a new frame: forgets what was recorded so far. */
    public static synchronized void beginFrame() {
        frame.clear();
        framePositions.clear();
    }

    /** The strings recorded since beginFrame, in drawing order. */
    public static synchronized List<String> getFrame() {
        return new ArrayList<>(frame);
    }

    /** The positions of the strings of getFrame, in the same order. */
    public static synchronized List<float[]> getFramePositions() {
        return new ArrayList<>(framePositions);
    }

    private static synchronized int record(String text, float x, float y) {
        String plain = text.replaceAll("\u00a7.", "");
        frame.add(plain);
        framePositions.add(new float[] {x, y});
        return (int) x + plain.length() * 6;
    }

    /** getStringWidth */
    public int func_78256_a(String text) {
        return text.replaceAll("\u00a7.", "").length() * 6;
    }

    /** getStringPropertyWidth */
    public int func_238414_a_(ITextComponent text) {
        return func_78256_a(text.getString());
    }

    /** drawString */
    public int func_238421_b_(MatrixStack matrixStack, String text, float x, float y, int color) {
        return record(text, x, y);
    }

    /** drawStringWithShadow */
    public int func_238405_a_(MatrixStack matrixStack, String text, float x, float y, int color) {
        return record(text, x, y);
    }

    /** drawTextWithShadow */
    public int func_243246_a(MatrixStack matrixStack, ITextComponent text, float x, float y, int color) {
        return record(text.getString(), x, y);
    }
}
