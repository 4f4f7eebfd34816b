// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item.crafting;

import java.util.Arrays;

import net.minecraft.item.ItemStack;
import net.minecraft.util.IItemProvider;

/** A recipe input: any of the matching stacks. */
public class Ingredient {
    public static final Ingredient field_193370_a = new Ingredient(new ItemStack[0]);

    private final ItemStack[] matchingStacks;

    private Ingredient(ItemStack[] matchingStacks) {
        this.matchingStacks = matchingStacks;
    }

    public static Ingredient func_199804_a(IItemProvider... items) {
        return new Ingredient(Arrays.stream(items).map(ItemStack::new).toArray(ItemStack[]::new));
    }

    public ItemStack[] func_193365_a() {
        return matchingStacks;
    }

    /** Whether the stack is one of the matching items (an empty ingredient matches an empty stack). */
    public boolean test(ItemStack stack) {
        if (func_203189_d()) return stack.func_190926_b();
        return Arrays.stream(matchingStacks).anyMatch(m -> !stack.func_190926_b() && m.func_77973_b() == stack.func_77973_b());
    }

    public boolean func_203189_d() {
        return matchingStacks.length == 0;
    }
}
