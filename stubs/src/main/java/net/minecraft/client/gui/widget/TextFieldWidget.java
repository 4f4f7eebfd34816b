// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.function.Consumer;

import net.minecraft.client.gui.FontRenderer;
import net.minecraft.util.text.ITextComponent;

/**
 * A one-line text box. While focused, enabled and visible it takes typed characters at the end of
 * its text and Backspace removes the last one; each change goes to the responder.
 */
public class TextFieldWidget extends Widget {
    private final FontRenderer font;
    private String text = "";
    private int maxStringLength = 32;
    private boolean isEnabled = true;
    private int enabledColor = 0xE0E0E0;
    private Consumer<String> guiResponder;

    public TextFieldWidget(FontRenderer font, int x, int y, int width, int height, ITextComponent title) {
        super(x, y, width, height, title);
        this.font = font;
    }

    /** setResponder */
    public void func_212954_a(Consumer<String> responder) {
        this.guiResponder = responder;
    }

    /** setText: cut to the maximum length; the responder gets the text as given. */
    public void func_146180_a(String textIn) {
        this.text = textIn.length() > maxStringLength ? textIn.substring(0, maxStringLength) : textIn;
        onTextChanged(textIn);
    }

    /** getText */
    public String func_146179_b() {
        return text;
    }

    /** setMaxStringLength */
    public void func_146203_f(int length) {
        this.maxStringLength = length;
        if (text.length() > length) {
            this.text = text.substring(0, length);
            onTextChanged(text);
        }
    }

    /** setEnabled: whether typing changes the text. */
    public void func_146184_c(boolean enabled) {
        this.isEnabled = enabled;
    }

    /** setVisible */
    public void func_146189_e(boolean visible) {
        this.field_230694_p_ = visible;
    }

    /** setTextColor */
    public void func_146193_g(int color) {
        this.enabledColor = color;
    }

    /** setFocused2 */
    public void func_146195_b(boolean focused) {
        func_230996_d_(focused);
    }

    private void onTextChanged(String newText) {
        if (guiResponder != null) {
            guiResponder.accept(newText);
        }
    }

    private boolean canWrite() {
        return field_230694_p_ && func_230999_j_() && isEnabled;
    }

    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        if (!canWrite() || codePoint < ' ' || codePoint == 127 || codePoint == '\u00a7') {
            return false;
        }
        if (text.length() < maxStringLength) {
            text += codePoint;
            onTextChanged(text);
        }
        return true;
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (!canWrite() || keyCode != 259) {
            return false;
        }
        if (!text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            onTextChanged(text);
        }
        return true;
    }

    /** A click inside focuses the field, a click outside unfocuses it. */
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (!field_230694_p_) {
            return false;
        }
        boolean inside = mouseX >= field_230690_l_ && mouseX < field_230690_l_ + field_230688_j_
                && mouseY >= field_230691_m_ && mouseY < field_230691_m_ + field_230689_k_;
        func_146195_b(inside);
        return inside && button == 0;
    }

    /** Draws the text, not the title. */
    @Override
    public void func_230431_b_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        font.func_238405_a_(matrixStack, text, field_230690_l_ + 4, field_230691_m_ + (field_230689_k_ - 8) / 2f,
                isEnabled ? enabledColor : 0x707070);
    }
}
