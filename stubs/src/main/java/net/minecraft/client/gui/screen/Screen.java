// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui.screen;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.IRenderable;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.text.ITextComponent;

/**
 * A GUI screen. Its widgets are made in init and drawn by render; a mouse click goes to the first
 * child that takes it, which becomes the focused listener that keys and typed characters go to.
 * Escape closes the screen.
 */
public abstract class Screen extends AbstractGui implements IRenderable, IGuiEventListener {
    protected final ITextComponent field_230704_d_;
    protected final List<IGuiEventListener> field_230705_e_ = new ArrayList<>();
    protected Minecraft field_230706_i_;
    public int field_230708_k_;
    public int field_230709_l_;
    protected final List<Widget> field_230710_m_ = new ArrayList<>();
    protected FontRenderer field_230712_o_;
    private IGuiEventListener listener;
    private boolean dragging;

    protected Screen(ITextComponent title) {
        this.field_230704_d_ = title;
    }

    /** getTitle */
    public ITextComponent func_231171_q_() {
        return field_230704_d_;
    }

    /** init(minecraft, width, height): takes the game and size, drops the old widgets, runs init(). */
    public void func_231158_b_(Minecraft minecraft, int width, int height) {
        this.field_230706_i_ = minecraft;
        this.field_230712_o_ = minecraft.field_71466_p;
        this.field_230708_k_ = width;
        this.field_230709_l_ = height;
        this.field_230710_m_.clear();
        this.field_230705_e_.clear();
        this.listener = null;
        func_231160_c_();
    }

    /** init: makes the widgets. */
    protected void func_231160_c_() {
    }

    /** tick */
    public void func_231023_e_() {
    }

    /** removed: called when another screen replaces this one. */
    public void func_231164_f_() {
    }

    /** onClose: closes the screen. */
    public void func_231175_as__() {
        field_230706_i_.func_147108_a(null);
    }

    /** isPauseScreen */
    public boolean func_231177_au__() {
        return true;
    }

    /** addButton: a widget drawn and clicked. */
    protected <T extends Widget> T func_230480_a_(T button) {
        field_230710_m_.add(button);
        field_230705_e_.add(button);
        return button;
    }

    /** addListener: a child that takes input but is not drawn by render. */
    protected <T extends IGuiEventListener> T func_230481_d_(T listener) {
        field_230705_e_.add(listener);
        return listener;
    }

    /** getEventListeners: the children, in the order they take clicks. */
    public List<? extends IGuiEventListener> func_231039_at__() {
        return field_230705_e_;
    }

    /** setListener */
    public void func_231035_a_(IGuiEventListener listener) {
        this.listener = listener;
    }

    /** renderBackground */
    public void func_230446_a_(MatrixStack matrixStack) {
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        for (Widget button : new ArrayList<>(field_230710_m_)) {
            button.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        }
    }

    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            func_231175_as__();
            return true;
        }
        return listener != null && listener.func_231046_a_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        return listener != null && listener.func_231042_a_(codePoint, modifiers);
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        for (IGuiEventListener child : new ArrayList<>(field_230705_e_)) {
            if (child.func_231044_a_(mouseX, mouseY, button)) {
                func_231035_a_(child);
                dragging = button == 0;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        dragging = false;
        for (IGuiEventListener child : new ArrayList<>(field_230705_e_)) {
            if (child.func_231047_b_(mouseX, mouseY)) {
                return child.func_231048_c_(mouseX, mouseY, button);
            }
        }
        return false;
    }

    @Override
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return listener != null && dragging && button == 0
                && listener.func_231045_a_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        for (IGuiEventListener child : new ArrayList<>(field_230705_e_)) {
            if (child.func_231047_b_(mouseX, mouseY)) {
                return child.func_231043_a_(mouseX, mouseY, delta);
            }
        }
        return false;
    }
}
