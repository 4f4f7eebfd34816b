// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.inventory.Inventory;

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
}
