// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;

/** The known recipes: a few crafting-table recipes from the table below. */
public class RecipeManager {
    /** Output, count, width x height, then the pattern row by row ("-" for an empty slot). */
    private static final String[] CRAFTING = {
            "oak_planks 4 1x1 oak_log",
            "stick 4 1x2 oak_planks oak_planks",
            "crafting_table 1 2x2 oak_planks oak_planks oak_planks oak_planks",
            "wooden_pickaxe 1 3x3 oak_planks oak_planks oak_planks - stick - - stick -",
    };

    public final List<IRecipe<?>> recipes = new ArrayList<>();

    /**
     * Minecraft loads its recipes from data packs, and its stick, crafting table and pickaxe
     * recipes accept any planks through a tag. This stub builds only the four entries above, each
     * with oak planks only, and oak planks are a 1x1 shaped recipe here.
     */
    public RecipeManager() {
        for (String line : CRAFTING) {
            String[] p = line.split(" ");
            String[] size = p[2].split("x");
            NonNullList<Ingredient> items = NonNullList.func_191196_a();
            for (int i = 3; i < p.length; i++) {
                items.add(p[i].equals("-") ? Ingredient.field_193370_a : Ingredient.func_199804_a(item(p[i])));
            }
            recipes.add(new ShapedRecipe(new ResourceLocation(p[0]), "", Integer.parseInt(size[0]),
                    Integer.parseInt(size[1]), items, new ItemStack(item(p[0]), Integer.parseInt(p[1]))));
        }
    }

    private static Item item(String name) {
        return Registry.field_212630_s.func_82594_a(new ResourceLocation(name));
    }

    @SuppressWarnings("unchecked")
    public <T extends IRecipe<?>> List<T> func_241447_a_(IRecipeType<T> type) {
        return recipes.stream().filter(r -> r.func_222127_g() == type).map(r -> (T) r).collect(Collectors.toList());
    }
}
