// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import net.minecraft.inventory.CraftingInventory;

/** A crafting-table recipe. */
public interface ICraftingRecipe extends IRecipe<CraftingInventory> {
    @Override
    default IRecipeType<?> func_222127_g() {
        return IRecipeType.field_222149_a;
    }
}
