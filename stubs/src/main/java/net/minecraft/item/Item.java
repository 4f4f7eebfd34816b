// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

import java.util.Collections;
import java.util.Set;

import net.minecraft.util.IItemProvider;
import net.minecraftforge.common.ToolType;
import net.minecraftforge.registries.ForgeRegistryEntry;

/** An item kind: stack size, durability, food and tool type; named by its registry name. */
public class Item extends ForgeRegistryEntry<Item> implements IItemProvider {
    private final int maxStackSize;
    private final int maxDamage;
    private final Food food;
    private final ToolType toolType;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.food = properties.food;
        this.toolType = properties.toolType;
    }

    @Override
    public Item func_199767_j() {
        return this;
    }

    public int func_77639_j() { return maxStackSize; }
    public int func_77612_l() { return maxDamage; }
    public Food func_219967_s() { return food; }

    public Set<ToolType> getToolTypes(ItemStack stack) {
        return toolType == null ? Collections.emptySet() : Collections.singleton(toolType);
    }

    /** How an item is built. */
    public static class Properties {
        private int maxStackSize = 64;
        private int maxDamage;
        private Food food;
        private ToolType toolType;

        /**
         * Unlike Minecraft, which throws when a durability was already set, this stub sets the
         * stack size regardless.
         */
        public Properties func_200917_a(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties func_200918_c(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties func_221540_a(Food food) {
            this.food = food;
            return this;
        }

        /**
         * The level is ignored and a later call replaces the type, whereas Forge keeps a harvest
         * level for each tool type added.
         */
        public Properties addToolType(ToolType type, int level) {
            this.toolType = type;
            return this;
        }
    }
}
