// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui.screen.inventory;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.util.text.ITextComponent;

/** The crafting table screen over its window. */
public class CraftingScreen extends Screen {
    private final WorkbenchContainer container;

    public CraftingScreen(WorkbenchContainer container, PlayerInventory inventory, ITextComponent title) {
        super(title);
        this.container = container;
    }

    public WorkbenchContainer func_212873_a_() {
        return container;
    }
}
