// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory;

/** A crafting grid of width x height slots. */
public class CraftingInventory extends Inventory {
    private final int width;
    private final int height;

    public CraftingInventory(int width, int height) {
        super(width * height);
        this.width = width;
        this.height = height;
    }

    public int func_174922_i() { return width; }
    public int func_174923_h() { return height; }
}
