// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui.widget;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.IRenderable;
import net.minecraft.util.text.ITextComponent;

/** A rectangle on a screen with a message; a left click inside it while active calls onClick. */
public abstract class Widget extends AbstractGui implements IRenderable, IGuiEventListener {
    public int field_230688_j_;
    public int field_230689_k_;
    public int field_230690_l_;
    public int field_230691_m_;
    public boolean field_230693_o_ = true;
    public boolean field_230694_p_ = true;
    private ITextComponent message;
    private boolean focused;

    public Widget(int x, int y, int width, int height, ITextComponent message) {
        this.field_230690_l_ = x;
        this.field_230691_m_ = y;
        this.field_230688_j_ = width;
        this.field_230689_k_ = height;
        this.message = message;
    }

    /** getMessage */
    public ITextComponent func_230458_i_() {
        return message;
    }

    /** setMessage */
    public void func_238482_a_(ITextComponent message) {
        this.message = message;
    }

    /** isFocused */
    public boolean func_230999_j_() {
        return focused;
    }

    /** setFocused */
    protected void func_230996_d_(boolean focused) {
        this.focused = focused;
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        if (field_230694_p_) {
            func_230431_b_(matrixStack, mouseX, mouseY, partialTicks);
        }
    }

    /** renderButton: the background, then the message centred on the widget. */
    public void func_230431_b_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Minecraft draws the button texture before renderBg; this stub draws no background, only
        // the message through the font.
        Minecraft minecraft = Minecraft.func_71410_x();
        func_230441_a_(matrixStack, minecraft, mouseX, mouseY);
        if (message != null) {
            func_238472_a_(matrixStack, minecraft.field_71466_p, message, field_230690_l_ + field_230688_j_ / 2,
                    field_230691_m_ + (field_230689_k_ - 8) / 2, field_230693_o_ ? 0xFFFFFF : 0xA0A0A0);
        }
    }

    /** renderBg */
    protected void func_230441_a_(MatrixStack matrixStack, Minecraft minecraft, int mouseX, int mouseY) {
    }

    /** onClick */
    public void func_230982_a_(double mouseX, double mouseY) {
    }

    /** onDrag */
    protected void func_230983_a_(double mouseX, double mouseY, double dragX, double dragY) {
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Minecraft plays the button click sound before onClick; this stub plays none.
        if (button == 0 && field_230693_o_ && field_230694_p_ && inside(mouseX, mouseY)) {
            func_230982_a_(mouseX, mouseY);
            return true;
        }
        return false;
    }

    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        // Minecraft calls onRelease for a left-button release; this stub calls nothing and only
        // returns the result.
        return button == 0;
    }

    @Override
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            func_230983_a_(mouseX, mouseY, dragX, dragY);
            return true;
        }
        return false;
    }

    @Override
    public boolean func_231047_b_(double mouseX, double mouseY) {
        return field_230693_o_ && field_230694_p_ && inside(mouseX, mouseY);
    }

    private boolean inside(double mouseX, double mouseY) {
        return mouseX >= field_230690_l_ && mouseY >= field_230691_m_
                && mouseX < field_230690_l_ + field_230688_j_ && mouseY < field_230691_m_ + field_230689_k_;
    }
}
