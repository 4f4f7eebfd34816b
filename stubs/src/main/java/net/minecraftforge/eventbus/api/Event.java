// Stand-in for Forge 36 eventbus (stubs/): base of every event.
package net.minecraftforge.eventbus.api;

/** Something posted on an event bus to the handlers of its type. */
public class Event {
}
