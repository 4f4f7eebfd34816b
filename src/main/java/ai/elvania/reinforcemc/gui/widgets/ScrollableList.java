/*
 * Draws a bordered, scrollable list of entries of any type, each shown as its toString() text cut
 * to at most 40 characters, and tracks one selected index. Drawing and input share state:
 * scrollAmount is the pixel offset of the first entry, kept within [0, getMaxScroll()] by every
 * method that sets it. selectedIndex is either -1 or a valid index into entries. A button-0 click
 * on an entry selects it, while a click on the scrollbar strip sets scrolling so that later drag
 * events move the offset; another handler clears the flag. The horizontal position comes from
 * setLeftPos, not from the value passed to the superclass.
 */
package ai.elvania.reinforcemc.gui.widgets;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.util.math.MathHelper;
import net.minecraft.util.text.StringTextComponent;

/**
 * A scrollable list widget for Minecraft GUIs
 */
public class ScrollableList<T> extends Widget {
    /**
     * Used only to reach field_71466_p for drawing entry text.
     */
    private final Minecraft minecraft;
    
    /**
     * Drawing and hit tests use top and bottom as the vertical bounds; the height given to the
     * constructor is passed only to the superclass.
     */
    private final int top;
    private final int bottom;
    /**
     * Every entry has this height. It must be positive, because the click handler divides by it.
     */
    private final int itemHeight;
    /**
     * Starts at 0 until setLeftPos is called; every drawing and hit-test rectangle is measured
     * from it.
     */
    private int left;
    
    private List<T> entries = new ArrayList<>();
    private int selectedIndex = -1;
    /**
     * Kept as a double because wheel deltas are multiplied into it and may be fractional.
     */
    private double scrollAmount = 0;
    private boolean scrolling = false;
    
    /**
     * This strip sits inside the right edge of the widget. It is left out of the entry highlight
     * rectangles and acts as the click area that starts a drag.
     */
    private static final int SCROLLBAR_WIDTH = 6;
    private static final int BORDER_COLOR = 0xFF000000;
    private static final int BACKGROUND_COLOR = 0xFF222222;
    private static final int SELECTED_COLOR = 0xFF555555;
    private static final int HOVER_COLOR = 0xFF333333;
    private static final int TEXT_COLOR = 0xFFFFFFFF;
    
    /**
     * The superclass is given x = 0; the real left edge is the separate left field.
     */
    public ScrollableList(Minecraft minecraft, int width, int height, int top, int bottom, int itemHeight) {
        super(0, top, width, height, new StringTextComponent("ScrollableList"));
        this.minecraft = minecraft;
        this.top = top;
        this.bottom = bottom;
        this.itemHeight = itemHeight;
        this.left = 0;
    }
    
    public void setLeftPos(int left) {
        this.left = left;
    }
    
    public void updateEntries(List<T> entries) {
        // Copies the caller's list. Selection is kept by index, not by entry, and is cleared only
        // when it falls past the new end; reordered lists therefore keep the same index on a
        // different item. The scroll offset is brought back within the new list's range.
        this.entries = new ArrayList<>(entries);
        if (selectedIndex >= entries.size()) {
            selectedIndex = -1;
        }
        // For example, 10 entries of 20 px in a 100 px list give a maximum of 100; updating to 6
        // entries lowers it to 20, so an offset of 80 drops to 20.
        scrollAmount = MathHelper.func_151237_a(scrollAmount, 0.0, getMaxScroll());
    }
    
    public int getSelected() {
        return selectedIndex;
    }
    
    /**
     * An out-of-range index clears the selection instead of being ignored.
     */
    public void setSelected(int index) {
        if (index >= 0 && index < entries.size()) {
            this.selectedIndex = index;
        } else {
            this.selectedIndex = -1;
        }
    }
    
    /**
     * Returns null when nothing is selected, and also when the selected entry itself is null.
     */
    public T getSelectedEntry() {
        if (selectedIndex >= 0 && selectedIndex < entries.size()) {
            return entries.get(selectedIndex);
        }
        return null;
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Draw background
        func_238467_a_(matrixStack, left, top, left + field_230688_j_, bottom, BACKGROUND_COLOR);
        
        // Draw border
        func_238467_a_(matrixStack, left - 1, top - 1, left + field_230688_j_ + 1, top, BORDER_COLOR); // Top
        func_238467_a_(matrixStack, left - 1, bottom, left + field_230688_j_ + 1, bottom + 1, BORDER_COLOR); // Bottom
        func_238467_a_(matrixStack, left - 1, top - 1, left, bottom + 1, BORDER_COLOR); // Left
        func_238467_a_(matrixStack, left + field_230688_j_, top - 1, left + field_230688_j_ + 1, bottom + 1, BORDER_COLOR); // Right
        
        // Calculate max scroll
        int maxScroll = Math.max(0, getMaxScroll());
        // The scrollbar is drawn only when the content is taller than the visible area.
        if (maxScroll > 0) {
            // Draw scrollbar background
            int scrollbarLeft = left + field_230688_j_ - SCROLLBAR_WIDTH;
            func_238467_a_(matrixStack, scrollbarLeft, top, scrollbarLeft + SCROLLBAR_WIDTH, bottom, BORDER_COLOR);
            
            // Draw scrollbar thumb
            int scrollbarHeight = bottom - top;
            // The thumb is the visible share of the track, at least 10 px. For a 100 px track and
            // 10 entries of 20 px: 100 * 100 / 200 = 50 px. The thumb then moves over the
            // remaining 50 px as scrollAmount goes from 0 to maxScroll.
            int thumbHeight = Math.max(10, scrollbarHeight * scrollbarHeight / (entries.size() * itemHeight));
            int thumbTop = top + (int)(scrollAmount * (scrollbarHeight - thumbHeight) / maxScroll);
            func_238467_a_(matrixStack, scrollbarLeft, thumbTop, scrollbarLeft + SCROLLBAR_WIDTH, thumbTop + thumbHeight, 0xFF888888);
        }
        
        // Draw entries
        renderList(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    private void renderList(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Shifting the first entry up by the offset turns list positions into screen y.
        int itemTop = top - (int)scrollAmount;
        
        for (int i = 0; i < entries.size(); i++) {
            int entryTop = itemTop + i * itemHeight;
            int entryBottom = entryTop + itemHeight;
            
            // Partly visible entries pass this test and are drawn whole, without clipping to top
            // and bottom.
            if (entryBottom >= top && entryTop <= bottom) {
                boolean isSelected = i == selectedIndex;
                boolean isHovered = mouseX >= left && mouseX < left + field_230688_j_ &&
                                   mouseY >= entryTop && mouseY < entryBottom;
                
                // Draw entry background
                if (isSelected) {
                    func_238467_a_(matrixStack, left, entryTop, left + field_230688_j_ - SCROLLBAR_WIDTH, entryBottom, SELECTED_COLOR);
                } else if (isHovered) {
                    func_238467_a_(matrixStack, left, entryTop, left + field_230688_j_ - SCROLLBAR_WIDTH, entryBottom, HOVER_COLOR);
                }
                
                // Draw entry text
                T entry = entries.get(i);
                // Each entry must be non-null, since toString() is called on it.
                String text = entry.toString();
                // The limit counts characters, not pixels: 41 or more characters become the first
                // 37 plus "...", which is 40 in total.
                if (text.length() > 40) {
                    text = text.substring(0, 37) + "...";
                }
                minecraft.field_71466_p.func_238421_b_(matrixStack, text, left + 2, entryTop + 2, TEXT_COLOR);
            }
        }
    }
    
    private int getMaxScroll() {
        // Content height minus visible height, never below zero. For example, 3 entries of 20 px
        // in a 100 px list give 0.
        return Math.max(0, entries.size() * itemHeight - (bottom - top));
    }
    
    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        if (mouseX >= left && mouseX < left + field_230688_j_ && mouseY >= top && mouseY < bottom) {
            if (button == 0) {
                // Check if scrollbar was clicked
                if (mouseX >= left + field_230688_j_ - SCROLLBAR_WIDTH) {
                    scrolling = true;
                    return true;
                }
                
                // Check if an entry was clicked
                int relativeY = (int)(mouseY - top + scrollAmount);
                int clickedIndex = relativeY / itemHeight;
                
                // A click below the last entry leaves the selection unchanged and returns false.
                if (clickedIndex >= 0 && clickedIndex < entries.size()) {
                    selectedIndex = clickedIndex;
                    return true;
                }
            }
        }
        return false;
    }
    
    @Override
    public boolean func_231048_c_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            scrolling = false;
        }
        // Always returns false, so the release is not reported as handled.
        return false;
    }
    
    @Override
    public boolean func_231045_a_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (scrolling && button == 0) {
            int maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                int scrollbarHeight = bottom - top;
                // The position is absolute: the pointer at top gives 0 and at bottom gives
                // maxScroll. A pointer outside the track gives a ratio outside 0..1, which the
                // clamp absorbs.
                double scrollPercentage = (mouseY - top) / scrollbarHeight;
                scrollAmount = MathHelper.func_151237_a(scrollPercentage * maxScroll, 0.0, maxScroll);
            }
            return true;
        }
        return false;
    }
    
    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        if (mouseX >= left && mouseX < left + field_230688_j_ && mouseY >= top && mouseY < bottom) {
            int maxScroll = getMaxScroll();
            if (maxScroll > 0) {
                // A wheel delta of 1.0 moves the list by one entry height; a positive delta moves
                // it toward the top.
                scrollAmount = MathHelper.func_151237_a(scrollAmount - delta * itemHeight, 0.0, maxScroll);
                return true;
            }
        }
        return false;
    }
    
    @Override
    public boolean func_231047_b_(double mouseX, double mouseY) {
        // Same rectangle as the click test, including the scrollbar strip.
        return mouseX >= left && mouseX < left + field_230688_j_ && mouseY >= top && mouseY < bottom;
    }
    
    public boolean isEmpty() {
        return entries.isEmpty();
    }
    
    public int size() {
        return entries.size();
    }
}
