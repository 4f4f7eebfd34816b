/*
 * Holds a double between a fixed minimum and maximum and draws it as a horizontal track with a
 * knob, a zero mark, a label with the value above, and range text below. A left-button press
 * inside the area that func_231047_b_ tests sets dragging. Later drag events then keep passing the
 * pointer's horizontal position to updateValue, and a left release clears the flag. updateValue
 * rounds to two decimals and calls the registered consumer only when the stored value moves by
 * more than 0.001. setValue and the constructors never call it.
 */
package ai.elvania.reinforcemc.gui.widgets;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.ITextComponent;

public class SliderWidget extends Widget {
    /**
     * Label drawn before the formatted value each frame. func_238482_a_ replaces only this field,
     * not the message handed to super.
     */
    private ITextComponent baseMessage;
    /**
     * Assigned only through MathHelper.func_151237_a with minValue and maxValue; updateValue also
     * rounds it to two decimals.
     */
    private double value;
    private final double minValue;
    private final double maxValue;
    /**
     * True from a left press inside the widget until a left release. Drag events are ignored while
     * it is false, and while it is true the knob keeps its highlight colour.
     */
    private boolean dragging = false;
    /**
     * Optional listener; while it is null, changes reach no one. Only updateValue calls it.
     */
    private Consumer<Double> onValueChanged;
    
    private static final int SLIDER_COLOR = 0xFF888888;
    private static final int SLIDER_HIGHLIGHT_COLOR = 0xFFAAAAAA;
    private static final int KNOB_COLOR = 0xFFFFFFFF;
    private static final int KNOB_HIGHLIGHT_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    
    /**
     * Defaults the range to -1.0 through 1.0, which puts the zero mark near the middle of the
     * track.
     */
    public SliderWidget(int x, int y, int width, int height, ITextComponent message, double value) {
        this(x, y, width, height, message, value, -1.0, 1.0);
    }
    
    /**
     * minValue and maxValue are fixed for the widget's life. The starting value goes through
     * MathHelper.func_151237_a with them before it is stored.
     */
    public SliderWidget(int x, int y, int width, int height, ITextComponent message, double value, double minValue, double maxValue) {
        super(x, y, width, height, message);
        this.baseMessage = message;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = MathHelper.func_151237_a(value, minValue, maxValue);
    }
    
    public void setOnValueChanged(Consumer<Double> onValueChanged) {
        this.onValueChanged = onValueChanged;
    }
    
    public double getValue() {
        return value;
    }
    
    /**
     * Does not call onValueChanged, so changes made from code are not reported to the listener.
     */
    public void setValue(double value) {
        this.value = MathHelper.func_151237_a(value, minValue, maxValue);
    }
    
    public void func_238482_a_(ITextComponent message) {
        this.baseMessage = message;
    }
    
    /**
     * Gives 0 at minValue and 1 at maxValue; for example, 0.5 in -1..1 gives 1.5 / 2 = 0.75. Equal
     * bounds return 0.0, so the zero divisor is never used here.
     */
    private double getSliderPosition() {
        if (maxValue == minValue) return 0.0;
        return (value - minValue) / (maxValue - minValue);
    }
    
    /**
     * Two decimals, matching updateValue's rounding. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    private String getFormattedValue() {
        return String.format("%.2f", value);
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        Minecraft minecraft = Minecraft.func_71410_x();
        
        // Hover is recomputed from the pointer every frame and only chooses colours.
        boolean isHovered = this.func_231047_b_(mouseX, mouseY);
        int sliderColor = isHovered ? SLIDER_HIGHLIGHT_COLOR : SLIDER_COLOR;
        
        int trackHeight = 4;
        // Centres the 4-pixel track within field_230689_k_; a value of 20 gives an offset of (20 -
        // 4) / 2 = 8.
        int trackY = this.field_230691_m_ + (this.field_230689_k_ - trackHeight) / 2;
        
        func_238467_a_(matrixStack, 
            this.field_230690_l_, 
            trackY, 
            this.field_230690_l_ + this.field_230688_j_, 
            trackY + trackHeight,
            sliderColor
        );
        
        // Drawn only when 0 lies inside the range, 2 pixels taller than the track at each end. It
        // is scaled over field_230688_j_ - 1; for range -1..1 and 200, it sits (int)(199 * 0.5) =
        // 99 pixels in.
        if (minValue <= 0 && maxValue >= 0) {
            double zeroPos = (0.0 - minValue) / (maxValue - minValue);
            int zeroX = this.field_230690_l_ + (int)((this.field_230688_j_ - 1) * zeroPos);
            
            func_238467_a_(matrixStack,
                zeroX,
                trackY - 2,
                zeroX + 1,
                trackY + trackHeight + 2,
                SLIDER_HIGHLIGHT_COLOR
            );
        }
        
        int knobWidth = 8;
        int knobHeight = this.field_230689_k_;
        double sliderPos = getSliderPosition();
        // The knob travels over field_230688_j_ minus its 8-pixel width, so at position 1 its
        // right edge meets the track's end. For 200 and position 0.75 it sits (int)(192 * 0.75) =
        // 144 pixels in.
        int knobX = this.field_230690_l_ + (int)((this.field_230688_j_ - knobWidth) * sliderPos);
        
        // Dragging keeps the highlight even after the pointer leaves the widget.
        int knobColor = (isHovered || dragging) ? KNOB_HIGHLIGHT_COLOR : KNOB_COLOR;
        
        func_238467_a_(matrixStack,
            knobX,
            this.field_230691_m_,
            knobX + knobWidth,
            this.field_230691_m_ + knobHeight,
            knobColor
        );
        
        String displayText = this.baseMessage.getString() + ": " + getFormattedValue();
        int textWidth = minecraft.field_71466_p.func_78256_a(displayText);
        int textX = this.field_230690_l_ + (this.field_230688_j_ - textWidth) / 2;
        // Text sits 12 pixels above field_230691_m_, outside the area func_231047_b_ tests.
        int textY = this.field_230691_m_ - 12;
        
        minecraft.field_71466_p.func_238421_b_(matrixStack, displayText, textX, textY, TEXT_COLOR);
        
        // The range labels appear only when field_230688_j_ exceeds 100, with the minimum
        // left-aligned and the maximum right-aligned, 2 pixels below the widget.
        if (this.field_230688_j_ > 100) {
            String minText = String.format("%.1f", minValue);
            String maxText = String.format("%.1f", maxValue);
            
            minecraft.field_71466_p.func_238421_b_(
                matrixStack, 
                minText, 
                this.field_230690_l_, 
                this.field_230691_m_ + this.field_230689_k_ + 2, 
                0xAAAAAA
            );
            
            int maxTextWidth = minecraft.field_71466_p.func_78256_a(maxText);
            minecraft.field_71466_p.func_238421_b_(
                matrixStack, 
                maxText, 
                this.field_230690_l_ + this.field_230688_j_ - maxTextWidth, 
                this.field_230691_m_ + this.field_230689_k_ + 2, 
                0xAAAAAA
            );
        }
    }
    
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Only a button-0 press inside the widget is consumed. The value jumps to the press point
        // at once.
        if (this.func_231047_b_(mouseX, mouseY) && button == 0) {
            this.dragging = true;
            updateValue(mouseX);
            return true;
        }
        return false;
    }
    
    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        // Clears dragging even when the release happens outside the widget, and always returns
        // false.
        if (button == 0) {
            this.dragging = false;
        }
        return false;
    }
    
    @Override
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Updates continue while the pointer is outside the widget; updateValue handles positions
        // past either end.
        if (this.dragging && button == 0) {
            updateValue(mouseX);
            return true;
        }
        return false;
    }
    
    /**
     * Shared by the press and drag handlers. It turns a horizontal pointer position into a value
     * and notifies the listener only on a real change.
     */
    private void updateValue(double mouseX) {
        // The pointer maps over the knob's travel, as the knob is drawn. Example: with range -1 to
        // 1 and a field_230688_j_ of 200, a pointer 100 pixels in gives (100 - 4) / 192 = 0.5 and
        // a value of 0.
        double sliderPos = (mouseX - (this.field_230690_l_ + 4)) / (this.field_230688_j_ - 8);
        // Positions before the knob's half-width or past the far end go through
        // MathHelper.func_151237_a with 0.0 and 1.0.
        sliderPos = MathHelper.func_151237_a(sliderPos, 0.0, 1.0);
        
        double newValue = minValue + sliderPos * (maxValue - minValue);
        newValue = MathHelper.func_151237_a(newValue, minValue, maxValue);
        
        // Rounds to two decimals; for example, 0.3456 becomes Math.round(34.56) / 100.0 = 0.35.
        newValue = Math.round(newValue * 100) / 100.0;
        
        // Moves within the same 0.01 step leave the value unchanged and skip the listener.
        if (Math.abs(newValue - this.value) > 0.001) {
            this.value = newValue;
            
            if (onValueChanged != null) {
                onValueChanged.accept(this.value);
            }
        }
    }
    
    @Override
    public boolean func_231047_b_(double mouseX, double mouseY) {
        // The left and top edges are inclusive; the right and bottom edges are exclusive.
        return mouseX >= this.field_230690_l_ && mouseX < this.field_230690_l_ + this.field_230688_j_ &&
               mouseY >= this.field_230691_m_ && mouseY < this.field_230691_m_ + this.field_230689_k_;
    }
}
