// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screen.Screen;
import net.minecraftforge.eventbus.api.Event;

/** Posted before a screen opens (null: the open one closes); cancelled, the screen does not change. */
public class GuiOpenEvent extends Event {
    private final Screen gui;

    public GuiOpenEvent(Screen gui) {
        this.gui = gui;
    }

    public Screen getGui() {
        return gui;
    }
}
