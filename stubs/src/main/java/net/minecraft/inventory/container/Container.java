// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.util.NonNullList;

/**
 * An open inventory window: numbered slots over inventories, with the player's 27 main slots
 * followed by the 9 hotbar slots. Slot clicks move stacks between slots and the mouse cursor.
 */
public abstract class Container {
    public final NonNullList<Slot> field_75151_b = NonNullList.func_191196_a();
    public final int field_75152_c;
    /** First slot of the player's main inventory and first hotbar slot. */
    private int playerStart;
    private int hotbarStart;

    protected Container(int windowId) {
        this.field_75152_c = windowId;
    }

    protected Slot func_75146_a(Slot slot) {
        field_75151_b.add(slot);
        return slot;
    }

    /** Adds the player's main inventory (indices 9-35) then the hotbar (0-8). */
    protected void addPlayerSlots(PlayerInventory inventory) {
        playerStart = field_75151_b.size();
        for (int i = 9; i < 36; i++) func_75146_a(new Slot(inventory, i, 0, 0));
        hotbarStart = field_75151_b.size();
        for (int i = 0; i < 9; i++) func_75146_a(new Slot(inventory, i, 0, 0));
    }

    public Slot func_75139_a(int slotId) {
        return field_75151_b.get(slotId);
    }

    /** Applies a click on a slot; returns the stack on the cursor afterwards. */
    public ItemStack func_184996_a(int slotId, int button, ClickType type, PlayerEntity player) {
        PlayerInventory inventory = player.field_71071_by;
        // An id of -999 is handled here like any other out-of-range id and changes nothing,
        // whereas Minecraft reads it as a click outside the window that drops the cursor stack.
        if (slotId < 0 || slotId >= field_75151_b.size()) return ItemStack.field_190927_a;
        Slot slot = func_75139_a(slotId);
        ItemStack there = slot.func_75211_c();
        ItemStack cursor = inventory.func_70445_o();
        if (type == ClickType.QUICK_MOVE) {
            return func_82846_b(player, slotId);
        } else if (type == ClickType.SWAP && button >= 0 && button < 9) {
            slot.func_75215_d(inventory.func_70301_a(button));
            inventory.func_70299_a(button, there);
        } else if (type == ClickType.PICKUP) {
            if (cursor.func_190926_b() && !there.func_190926_b()) {
                int n = button == 0 ? there.func_190916_E() : (there.func_190916_E() + 1) / 2;
                inventory.func_70437_b(split(there, n));
                if (there.func_190926_b()) slot.func_75215_d(ItemStack.field_190927_a);
            } else if (!cursor.func_190926_b() && there.func_190926_b()) {
                slot.func_75215_d(split(cursor, button == 0 ? cursor.func_190916_E() : 1));
            } else if (!cursor.func_190926_b() && there.func_77973_b() == cursor.func_77973_b()) {
                int n = Math.min(button == 0 ? cursor.func_190916_E() : 1, there.func_77976_d() - there.func_190916_E());
                there.func_190917_f(Math.max(0, n));
                cursor.func_190918_g(Math.max(0, n));
            } else if (!cursor.func_190926_b()) {
                slot.func_75215_d(cursor);
                inventory.func_70437_b(there);
            }
            if (inventory.func_70445_o().func_190926_b()) inventory.func_70437_b(ItemStack.field_190927_a);
        }
        return inventory.func_70445_o();
    }

    /** Shift-click: container slots go to the player's inventory, main and hotbar swap sides. */
    public ItemStack func_82846_b(PlayerEntity player, int index) {
        Slot slot = func_75139_a(index);
        ItemStack stack = slot.func_75211_c();
        if (stack.func_190926_b()) return ItemStack.field_190927_a;
        ItemStack before = stack.func_77946_l();
        boolean moved;
        // No stack is ever sent to the armour slots, whereas Minecraft's player window moves
        // shift-clicked armour into its slot.
        if (index < playerStart) {
            moved = func_75135_a(stack, playerStart, hotbarStart + 9, true);
        } else if (index < hotbarStart) {
            moved = func_75135_a(stack, hotbarStart, hotbarStart + 9, false);
        } else {
            moved = func_75135_a(stack, playerStart, hotbarStart, false);
        }
        if (stack.func_190926_b()) slot.func_75215_d(ItemStack.field_190927_a);
        return moved ? before : ItemStack.field_190927_a;
    }

    /** Moves the stack into slots [start, end): first onto equal stacks, then into empty slots. */
    protected boolean func_75135_a(ItemStack stack, int start, int end, boolean reverse) {
        int before = stack.func_190916_E();
        for (int pass = 0; pass < 2; pass++) {
            for (int k = 0; k < end - start && !stack.func_190926_b(); k++) {
                Slot slot = field_75151_b.get(reverse ? end - 1 - k : start + k);
                ItemStack there = slot.func_75211_c();
                if (pass == 0 && !there.func_190926_b() && there.func_77973_b() == stack.func_77973_b()) {
                    int n = Math.min(stack.func_190916_E(), there.func_77976_d() - there.func_190916_E());
                    if (n > 0) {
                        there.func_190917_f(n);
                        stack.func_190918_g(n);
                    }
                } else if (pass == 1 && there.func_190926_b()) {
                    slot.func_75215_d(split(stack, stack.func_190916_E()));
                }
            }
        }
        return stack.func_190916_E() != before;
    }

    private static ItemStack split(ItemStack stack, int n) {
        ItemStack part = stack.func_77946_l();
        part.func_190920_e(n);
        stack.func_190918_g(n);
        return part;
    }
}
