// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** The known recipes (the stand-in starts with none). */
public class RecipeManager {
    public final List<IRecipe<?>> recipes = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T extends IRecipe<?>> List<T> func_241447_a_(IRecipeType<T> type) {
        return recipes.stream().filter(r -> r.func_222127_g() == type).map(r -> (T) r).collect(Collectors.toList());
    }
}
