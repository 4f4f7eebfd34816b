// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.client.gui.screen;

import net.minecraft.util.text.StringTextComponent;

/** The pause menu, which the game opens on Escape or when its window loses focus. */
public class IngameMenuScreen extends Screen {

    public IngameMenuScreen(boolean isFullMenu) {
        super(new StringTextComponent("Game Menu"));
    }
}
