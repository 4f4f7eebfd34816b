// Stand-in for Forge 36 eventbus (stubs/): an event bus.
package net.minecraftforge.eventbus.api;

import java.io.Serializable;
import java.util.function.Consumer;

/** Handlers are registered, events posted to every handler whose event type they are an instance of. */
public interface IEventBus {

    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    void unregister(Object target);

    void post(Event event);

    /**
     * The event type is read from the method reference or lambda. The stand-in takes a serializable
     * Consumer so that type can be read through its SerializedLambda; callers write the same code
     * ({@code addListener(this::setup)}) as against Forge.
     */
    <T extends Event> void addListener(Listener<T> listener);

    interface Listener<T> extends Consumer<T>, Serializable {
    }
}
