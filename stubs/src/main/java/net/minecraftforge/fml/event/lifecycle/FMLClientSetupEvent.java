// Stand-in for Forge 36 (stubs/): client setup, posted on the mod bus at start.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted once, after the mod is constructed and the game exists. */
public class FMLClientSetupEvent extends Event {
}
