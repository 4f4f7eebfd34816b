/*
 * Holds a double between a fixed minimum and maximum and draws it as a vertical track whose knob
 * rises as the value grows, with a zero mark, the value above, and range text at the side on tall
 * widgets. A left press inside the area that func_231047_b_ tests starts dragging. Drag events
 * then pass the pointer's vertical position to updateValue, and a left release ends the drag.
 * updateValue maps the top of the area to maxValue, rounds to two decimals, and calls the
 * registered consumer only when the value moves by more than 0.001. setValue and the constructors
 * never call it.
 */
package ai.elvania.reinforcemc.gui.widgets;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.math.MathHelper;

public class VerticalSliderWidget extends Widget {
    /**
     * Assigned only through MathHelper.func_151237_a with minValue and maxValue; updateValue also
     * rounds it to two decimals.
     */
    private double value;
    private final double minValue;
    private final double maxValue;
    /**
     * True from a left press inside the widget until a left release. Drag events do nothing while
     * it is false, and while it is true the knob keeps its highlight colour.
     */
    private boolean dragging = false;
    /**
     * Optional listener; null means no one is notified. Only updateValue calls it.
     */
    private Consumer<Double> onValueChanged;
    
    private static final int SLIDER_COLOR = 0xFF888888;
    private static final int SLIDER_HIGHLIGHT_COLOR = 0xFFAAAAAA;
    private static final int KNOB_COLOR = 0xFFFFFFFF;
    private static final int KNOB_HIGHLIGHT_COLOR = 0xFFDDDDDD;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    
    /**
     * Defaults the range to -1.0 through 1.0.
     */
    public VerticalSliderWidget(int x, int y, int width, int height, double value) {
        this(x, y, width, height, value, -1.0, 1.0);
    }
    
    public VerticalSliderWidget(int x, int y, int width, int height, double value, double minValue, double maxValue) {
        // Hands null to super as the message. This widget draws no label, only the formatted
        // value.
        super(x, y, width, height, null);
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
    
    /**
     * Equal bounds give 0.5, centring the knob. Otherwise -0.5 in -1..1, for example, gives 0.5 /
     * 2 = 0.25.
     */
    private double getSliderPosition() {
        if (maxValue == minValue) return 0.5;
        return (value - minValue) / (maxValue - minValue);
    }
    
    private String getFormattedValue() {
        return String.format("%.2f", value);
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        Minecraft minecraft = Minecraft.func_71410_x();
        
        boolean isHovered = this.func_231047_b_(mouseX, mouseY);
        int sliderColor = isHovered ? SLIDER_HIGHLIGHT_COLOR : SLIDER_COLOR;
        
        int trackWidth = 4;
        // Centres the 4-pixel track horizontally within field_230688_j_.
        int trackX = this.field_230690_l_ + (this.field_230688_j_ - trackWidth) / 2;
        
        func_238467_a_(matrixStack, 
            trackX, 
            this.field_230691_m_, 
            trackX + trackWidth, 
            this.field_230691_m_ + this.field_230689_k_,
            sliderColor
        );
        
        if (minValue <= 0 && maxValue >= 0) {
            double zeroPos = (0.0 - minValue) / (maxValue - minValue);
            // Measured up from the bottom edge, matching the top-is-maximum mapping. For range
            // -1..1 and a height of 100, the mark sits (int)(99 * 0.5) = 49 pixels above the
            // bottom.
            int zeroY = this.field_230691_m_ + this.field_230689_k_ - (int)((this.field_230689_k_ - 1) * zeroPos);
            
            func_238467_a_(matrixStack,
                trackX - 2,
                zeroY,
                trackX + trackWidth + 2,
                zeroY + 1,
                SLIDER_HIGHLIGHT_COLOR
            );
        }
        
        // The knob spans the full field_230688_j_ and is 6 pixels tall.
        int knobWidth = this.field_230688_j_;
        int knobHeight = 6;
        double sliderPos = getSliderPosition();
        // The knob travels over field_230689_k_ minus 6, resting on the bottom edge at 0 and the
        // top edge at 1. For 100 and 0.75 it sits 100 - 6 - (int)(94 * 0.75) = 24 pixels below
        // field_230691_m_.
        int knobY = this.field_230691_m_ + this.field_230689_k_ - knobHeight - (int)((this.field_230689_k_ - knobHeight) * sliderPos);
        
        int knobColor = (isHovered || dragging) ? KNOB_HIGHLIGHT_COLOR : KNOB_COLOR;
        
        func_238467_a_(matrixStack,
            this.field_230690_l_,
            knobY,
            this.field_230690_l_ + knobWidth,
            knobY + knobHeight,
            knobColor
        );
        
        // Only the number is shown, centred 12 pixels above the widget.
        String valueText = getFormattedValue();
        int textWidth = minecraft.field_71466_p.func_78256_a(valueText);
        int textX = this.field_230690_l_ + (this.field_230688_j_ - textWidth) / 2;
        int textY = this.field_230691_m_ - 12;
        
        minecraft.field_71466_p.func_238421_b_(matrixStack, valueText, textX, textY, TEXT_COLOR);
        
        // The range labels appear only when field_230689_k_ exceeds 40, 2 pixels right of the
        // widget. The maximum is level with the top, and the minimum sits 8 pixels above the
        // bottom.
        if (this.field_230689_k_ > 40) {
            String maxText = String.format("%.1f", maxValue);
            String minText = String.format("%.1f", minValue);
            
            int maxTextWidth = minecraft.field_71466_p.func_78256_a(maxText);
            int minTextWidth = minecraft.field_71466_p.func_78256_a(minText);
            
            minecraft.field_71466_p.func_238421_b_(
                matrixStack, 
                maxText, 
                this.field_230690_l_ + this.field_230688_j_ + 2, 
                this.field_230691_m_, 
                0xAAAAAA
            );
            
            minecraft.field_71466_p.func_238421_b_(
                matrixStack, 
                minText, 
                this.field_230690_l_ + this.field_230688_j_ + 2, 
                this.field_230691_m_ + this.field_230689_k_ - 8, 
                0xAAAAAA
            );
        }
    }
    
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (this.func_231047_b_(mouseX, mouseY) && button == 0) {
            this.dragging = true;
            // Passes mouseY, since the value follows vertical movement.
            updateValue(mouseY);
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
            updateValue(mouseY);
            return true;
        }
        return false;
    }
    
    /**
     * Shared by the press and drag handlers. It turns a vertical pointer position into a value and
     * notifies the listener only on a real change.
     */
    private void updateValue(double mouseY) {
        // Top of the track is the maximum, bottom is the minimum
        double sliderPos = 1.0 - (mouseY - this.field_230691_m_) / this.field_230689_k_;
        // The whole field_230689_k_ is the travel, with no knob offset. With field_230691_m_ at 0,
        // a height of 100 and a pointer at 25, this gives 1 - 0.25 = 0.75, so range -1..1 yields
        // 0.5.
        sliderPos = MathHelper.func_151237_a(sliderPos, 0.0, 1.0);
        
        double newValue = minValue + sliderPos * (maxValue - minValue);
        newValue = MathHelper.func_151237_a(newValue, minValue, maxValue);
        
        // Rounds to two decimals; for example, -0.127 becomes Math.round(-12.7) / 100.0 = -0.13.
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
