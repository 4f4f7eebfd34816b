// Stand-in for Forge 36 (stubs/): client setup, posted on the mod bus at start.
package net.minecraftforge.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** Posted once, after the mod is constructed and the game exists. */
public class FMLClientSetupEvent extends Event {

    /** Work for the game (render) thread; the stand-in posts setup on that thread, so it runs at once. */
    public CompletableFuture<Void> enqueueWork(Runnable work) {
        work.run();
        return CompletableFuture.completedFuture(null);
    }
}
