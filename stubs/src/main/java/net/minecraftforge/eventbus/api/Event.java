// Stand-in for Forge 36 eventbus (stubs/): base of every event.
package net.minecraftforge.eventbus.api;

/** Something posted on an event bus to the handlers of its type; a handler may cancel it. */
public class Event {
    private boolean canceled;

    public void setCanceled(boolean cancel) {
        this.canceled = cancel;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
