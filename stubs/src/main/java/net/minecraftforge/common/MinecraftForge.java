// Stand-in for Forge 36 (stubs/): the game's event bus.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

/** Holds the Forge bus, where game events (ticks, input, commands, world) are posted. */
public class MinecraftForge {
    public static final IEventBus EVENT_BUS = new EventBus();
}
