// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import net.minecraft.inventory.CraftingInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.world.World;

/** A crafting recipe whose ingredients form a width x height pattern, row by row. */
public class ShapedRecipe implements ICraftingRecipe {
    private final ResourceLocation id;
    private final int recipeWidth;
    private final int recipeHeight;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack recipeOutput;

    /**
     * The group argument is ignored, unlike Minecraft, which keeps it for the recipe book.
     */
    public ShapedRecipe(ResourceLocation id, String group, int width, int height, NonNullList<Ingredient> items, ItemStack output) {
        this.id = id;
        this.recipeWidth = width;
        this.recipeHeight = height;
        this.recipeItems = items;
        this.recipeOutput = output;
    }

    @Override public ItemStack func_77571_b() { return recipeOutput; }
    @Override public ResourceLocation func_199560_c() { return id; }
    @Override public NonNullList<Ingredient> func_192400_c() { return recipeItems; }
    public int getRecipeWidth() { return recipeWidth; }

    /** matches: the pattern sits somewhere in the grid and every other grid slot is empty. */
    public boolean func_77569_a(CraftingInventory inv, World world) {
        // Only the pattern as written is tried. Minecraft also tests its left-right mirror, so an
        // asymmetric pattern matches there in both orientations but here in only one.
        for (int dx = 0; dx + recipeWidth <= inv.func_174922_i(); dx++) {
            for (int dy = 0; dy + recipeHeight <= inv.func_174923_h(); dy++) {
                boolean ok = true;
                for (int x = 0; x < inv.func_174922_i() && ok; x++) {
                    for (int y = 0; y < inv.func_174923_h() && ok; y++) {
                        int px = x - dx, py = y - dy;
                        Ingredient wanted = px >= 0 && py >= 0 && px < recipeWidth && py < recipeHeight
                                ? recipeItems.get(py * recipeWidth + px) : Ingredient.field_193370_a;
                        ok = wanted.test(inv.func_70301_a(x + y * inv.func_174922_i()));
                    }
                }
                if (ok) return true;
            }
        }
        return false;
    }
    public int getRecipeHeight() { return recipeHeight; }
}
