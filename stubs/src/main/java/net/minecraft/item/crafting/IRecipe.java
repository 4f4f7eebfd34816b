// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;

/** A recipe: its id, ingredients, output and type. */
public interface IRecipe<C extends IInventory> {
    ItemStack func_77571_b();

    ResourceLocation func_199560_c();

    IRecipeType<?> func_222127_g();

    default NonNullList<Ingredient> func_192400_c() {
        return NonNullList.func_191196_a();
    }
}
