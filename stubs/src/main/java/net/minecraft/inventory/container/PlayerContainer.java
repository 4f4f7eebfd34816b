// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory.container;

import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.CraftingInventory;
import net.minecraft.inventory.Inventory;

/**
 * The player's own inventory window (id 0): slot 0 result, 1-4 the 2x2 grid, 5-8 armour (head to
 * feet), 9-35 main inventory, 36-44 hotbar, 45 offhand.
 */
public class PlayerContainer extends Container {
    private final CraftingInventory craftMatrix = new CraftingInventory(2, 2);
    private final Inventory craftResult = new Inventory(1);

    public PlayerContainer(PlayerInventory inventory) {
        super(0);
        func_75146_a(new Slot(craftResult, 0, 154, 28));
        for (int i = 0; i < 4; i++) func_75146_a(new Slot(craftMatrix, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < 4; i++) func_75146_a(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        addPlayerSlots(inventory);
        func_75146_a(new Slot(inventory, 40, 77, 62));
    }
}
