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

    /** Closing the screen closes the window: the player's own inventory window is open again. */
    @Override
    public void func_231164_f_() {
        if (field_230706_i_ != null && field_230706_i_.field_71439_g != null) {
            container.func_75134_a(field_230706_i_.field_71439_g);
            field_230706_i_.field_71439_g.field_71070_bA = field_230706_i_.field_71439_g.field_71069_bz;
        }
    }
}
