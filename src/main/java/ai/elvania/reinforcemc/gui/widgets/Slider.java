/*
 * Implements a horizontal slider that stores its position as a fraction from 0 to 1 and maps it
 * linearly onto [minValue, maxValue]. A click and a drag both set the fraction from the pointer's
 * x, clamp it, and pass the mapped value to onValueChange. Drawing paints a black track and an 8
 * px white handle, and draws a label 10 px above the widget with the mapped value to two decimals.
 */
package ai.elvania.reinforcemc.gui.widgets;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.StringTextComponent;

/**
 * A slider widget for adjusting numeric values
 */
public class Slider extends Widget {
    private double sliderValue;
    private final double minValue;
    private final double maxValue;
    private final String label;
    private final Consumer<Double> onValueChange;
    
    public Slider(int x, int y, int width, int height, String label, double minValue, double maxValue, double currentValue, 
            Consumer<Double> onValueChange) {
        super(x, y, width, height, new StringTextComponent(label));
        this.minValue = minValue;
        this.maxValue = maxValue;
        // The starting fraction is not clamped. With min 0, max 2 and current 0.5 it is 0.25, but
        // a current value outside the range gives a fraction outside 0..1 until the first click.
        this.sliderValue = (currentValue - minValue) / (maxValue - minValue);
        this.label = label;
        this.onValueChange = onValueChange;
    }
    
    @Override
    protected void func_230441_a_(MatrixStack matrixStack, Minecraft minecraft, int mouseX, int mouseY) {
        // Draw slider background
        func_238467_a_(matrixStack, field_230690_l_, field_230691_m_, field_230690_l_ + field_230688_j_, 
                field_230691_m_ + field_230689_k_, 0xFF000000);
        
        // Draw slider handle
        int sliderX = field_230690_l_ + (int)(sliderValue * (field_230688_j_ - 8));
        func_238467_a_(matrixStack, sliderX, field_230691_m_, sliderX + 8, field_230691_m_ + field_230689_k_, 0xFFFFFFFF);
    }
    
    @Override
    public void func_230982_a_(double mouseX, double mouseY) {
        // On a 108 px track, a click 50 px from the left edge gives 0.5, so the callback receives
        // min + 0.5 * (max - min).
        sliderValue = (mouseX - field_230690_l_) / (field_230688_j_ - 8);
        sliderValue = MathHelper.func_151237_a(sliderValue, 0.0, 1.0);
        onValueChange.accept(minValue + sliderValue * (maxValue - minValue));
    }
    
    
    @Override
    protected void func_230983_a_(double mouseX, double mouseY, double dragX, double dragY) {
        // Repeats the click calculation, so the callback fires on every drag event, even when the
        // value does not change.
        sliderValue = (mouseX - field_230690_l_) / (field_230688_j_ - 8);
        sliderValue = MathHelper.func_151237_a(sliderValue, 0.0, 1.0);
        onValueChange.accept(minValue + sliderValue * (maxValue - minValue));
    }
    
    @Override
    public void func_230431_b_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Draw slider label
        Minecraft minecraft = Minecraft.func_71410_x();
        // The label uses the stored fraction, so it shows an out-of-range starting value until the
        // first click.
        minecraft.field_71466_p.func_238421_b_(matrixStack, label + ": " + String.format("%.2f", minValue + sliderValue * (maxValue - minValue)), 
                field_230690_l_, field_230691_m_ - 10, 0xFFFFFF);
                
        super.func_230431_b_(matrixStack, mouseX, mouseY, partialTicks);
    }
}
