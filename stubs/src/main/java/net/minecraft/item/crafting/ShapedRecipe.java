// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;

/** A crafting recipe whose ingredients form a width x height pattern, row by row. */
public class ShapedRecipe implements ICraftingRecipe {
    private final ResourceLocation id;
    private final int recipeWidth;
    private final int recipeHeight;
    private final NonNullList<Ingredient> recipeItems;
    private final ItemStack recipeOutput;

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
    public int getRecipeHeight() { return recipeHeight; }
}
