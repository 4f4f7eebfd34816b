// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.player;

import java.util.Set;

import net.minecraft.inventory.IInventory;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

/**
 * The player's items. Index 0-8 hotbar, 9-35 main, 36-39 armour (feet to head), 40 offhand;
 * plus the stack carried on the mouse cursor.
 */
public class PlayerInventory implements IInventory {
    public final NonNullList<ItemStack> field_70462_a = NonNullList.func_191197_a(36, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_70460_b = NonNullList.func_191197_a(4, ItemStack.field_190927_a);
    public final NonNullList<ItemStack> field_184439_c = NonNullList.func_191197_a(1, ItemStack.field_190927_a);
    public int field_70461_c;
    public final PlayerEntity field_70458_d;
    private ItemStack itemStack = ItemStack.field_190927_a;

    public PlayerInventory(PlayerEntity player) {
        this.field_70458_d = player;
    }

    public ItemStack func_70448_g() {
        return field_70461_c >= 0 && field_70461_c < 9 ? field_70462_a.get(field_70461_c) : ItemStack.field_190927_a;
    }

    public int func_70302_i_() {
        return 41;
    }

    @Override
    public ItemStack func_70301_a(int index) {
        // Index 41 or above fails on the one-slot offhand list here, whereas Minecraft returns the
        // empty stack.
        if (index < 36) return field_70462_a.get(index);
        return index < 40 ? field_70460_b.get(index - 36) : field_184439_c.get(index - 40);
    }

    @Override
    public void func_70299_a(int index, ItemStack stack) {
        if (index < 36) field_70462_a.set(index, stack);
        else if (index < 40) field_70460_b.set(index - 36, stack);
        else field_184439_c.set(index - 40, stack);
    }

    public int func_70447_i() {
        for (int i = 0; i < field_70462_a.size(); i++) {
            if (field_70462_a.get(i).func_190926_b()) return i;
        }
        return -1;
    }

    /** Adds the stack onto equal stacks, then into the first empty slot; true when all of it fit. */
    public boolean func_70441_a(ItemStack stack) {
        // Minecraft tries the selected hotbar slot and then the offhand before the main slots, and
        // it also needs equal tags; this stub merges by item and damage alone, over the 36 main
        // slots in order.
        for (ItemStack there : field_70462_a) {
            if (stack.func_190926_b()) break;
            if (!there.func_190926_b() && there.func_77973_b() == stack.func_77973_b() && there.func_77952_i() == stack.func_77952_i()) {
                int n = Math.min(stack.func_190916_E(), there.func_77976_d() - there.func_190916_E());
                there.func_190917_f(Math.max(0, n));
                stack.func_190918_g(Math.max(0, n));
            }
        }
        for (int empty = func_70447_i(); !stack.func_190926_b() && empty >= 0; empty = func_70447_i()) {
            ItemStack part = stack.func_77946_l();
            part.func_190920_e(Math.min(stack.func_190916_E(), stack.func_77976_d()));
            field_70462_a.set(empty, part);
            stack.func_190918_g(part.func_190916_E());
        }
        return stack.func_190926_b();
    }

    public boolean func_213902_a(Set<Item> items) {
        for (int i = 0; i < func_70302_i_(); i++) {
            ItemStack stack = func_70301_a(i);
            if (!stack.func_190926_b() && items.contains(stack.func_77973_b())) return true;
        }
        return false;
    }

    public ItemStack func_70445_o() { return itemStack; }
    public void func_70437_b(ItemStack stack) { this.itemStack = stack; }
}
