// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.inventory.Inventory;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.ICraftingRecipe;
import net.minecraft.item.crafting.IRecipeType;
import net.minecraft.item.crafting.ShapedRecipe;

/** Crafting table window: slot 0 result, 1-9 the 3x3 grid, 10-36 main inventory, 37-45 hotbar. */
public class WorkbenchContainer extends Container {
    public final CraftingInventory field_75162_e = new CraftingInventory(3, 3);
    public final Inventory field_75160_f = new Inventory(1);

    public WorkbenchContainer(int windowId, PlayerInventory inventory) {
        super(windowId);
        func_75146_a(new Slot(field_75160_f, 0, 124, 35));
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(field_75162_e, i, 30 + i % 3 * 18, 17 + i / 3 * 18));
        addPlayerSlots(inventory);
    }

    /**
     * A PICKUP on the result slot crafts: the result goes onto the cursor and each grid stack
     * loses one item; other clicks on it do nothing. After any click the result follows the grid.
     */
    @Override
    public ItemStack func_184996_a(int slotId, int button, ClickType type, PlayerEntity player) {
        if (slotId != 0) {
            super.func_184996_a(slotId, button, type, player);
        } else if (type == ClickType.PICKUP) {
            ItemStack result = field_75160_f.func_70301_a(0);
            ItemStack cursor = player.field_71071_by.func_70445_o();
            if (!result.func_190926_b() && (cursor.func_190926_b() || cursor.func_77973_b() == result.func_77973_b()
                    && cursor.func_190916_E() + result.func_190916_E() <= cursor.func_77976_d())) {
                if (cursor.func_190926_b()) player.field_71071_by.func_70437_b(result.func_77946_l());
                else cursor.func_190917_f(result.func_190916_E());
                for (int i = 0; i < 9; i++) {
                    ItemStack stack = field_75162_e.func_70301_a(i);
                    if (stack.func_190926_b()) continue;
                    stack.func_190918_g(1);
                    if (stack.func_190926_b()) field_75162_e.func_70299_a(i, ItemStack.field_190927_a);
                }
            }
        }
        ItemStack result = ItemStack.field_190927_a;
        for (ICraftingRecipe recipe : player.field_70170_p.func_199532_z().func_241447_a_(IRecipeType.field_222149_a)) {
            if (recipe instanceof ShapedRecipe && ((ShapedRecipe) recipe).func_77569_a(field_75162_e, player.field_70170_p)) {
                result = recipe.func_77571_b().func_77946_l();
                break;
            }
        }
        field_75160_f.func_70299_a(0, result);
        return player.field_71071_by.func_70445_o();
    }

    /** onContainerClosed: the grid's items go back to the player's inventory. */
    public void func_75134_a(PlayerEntity player) {
        for (int i = 0; i < 9; i++) {
            ItemStack stack = field_75162_e.func_70301_a(i);
            if (!stack.func_190926_b()) player.field_71071_by.func_70441_a(stack);
            field_75162_e.func_70299_a(i, ItemStack.field_190927_a);
        }
        field_75160_f.func_70299_a(0, ItemStack.field_190927_a);
    }
}
