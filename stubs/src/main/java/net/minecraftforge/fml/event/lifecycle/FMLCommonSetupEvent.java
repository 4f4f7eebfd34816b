// Stand-in for Forge 36 (stubs/): common setup, posted on the mod bus at start.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

/** Posted once, before client setup. */
public class FMLCommonSetupEvent extends Event {
}
