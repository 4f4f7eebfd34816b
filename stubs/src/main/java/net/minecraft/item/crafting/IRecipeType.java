// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

/** Kind of recipe; recipes are grouped by it. */
public interface IRecipeType<T extends IRecipe<?>> {
    IRecipeType<ICraftingRecipe> field_222149_a = new IRecipeType<ICraftingRecipe>() {
        @Override
        public String toString() {
            return "crafting";
        }
    };
}
