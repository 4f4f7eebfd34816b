// Stand-in for Forge 36 (stubs/): tick events.
package net.minecraftforge.event;

import net.minecraftforge.eventbus.api.Event;

/** Posted at the START and END of each tick. */
public class TickEvent extends Event {
    public enum Phase { START, END }

    public final Phase phase;

    public TickEvent(Phase phase) {
        this.phase = phase;
    }

    /** The client loop's tick, 20 a second. */
    public static class ClientTickEvent extends TickEvent {
        public ClientTickEvent(Phase phase) {
            super(phase);
        }
    }
}
