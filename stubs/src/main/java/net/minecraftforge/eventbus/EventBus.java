// Stand-in for Forge 36 eventbus (stubs/): the event bus behind IEventBus.
package net.minecraftforge.eventbus;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import java.lang.invoke.SerializedLambda;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Calls handlers in the order they were registered. */
public class EventBus implements IEventBus {

    private record Handler(Object owner, Class<?> type, Consumer<Event> call) {
    }

    private final List<Handler> handlers = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        if (handlers.stream().anyMatch(handler -> handler.owner() == target)) {
            return; // as Forge: a second registration of the same target is ignored
        }
        boolean isClass = target instanceof Class;
        Class<?> clazz = isClass ? (Class<?>) target : target.getClass();
        for (Method method : clazz.getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) == isClass) {
                Object receiver = isClass ? null : target;
                // Unlike Forge, which rejects a @SubscribeEvent method without exactly one Event
                // parameter by throwing IllegalArgumentException, this stub takes the first
                // parameter type unchecked.
                handlers.add(new Handler(target, method.getParameterTypes()[0], event -> invoke(method, receiver, event)));
            }
        }
    }

    @Override
    public void unregister(Object target) {
        handlers.removeIf(handler -> handler.owner() == target);
    }

    @Override
    public void post(Event event) {
        // Unlike Forge, this stub has no priorities and keeps calling handlers after the event is
        // canceled, where Forge skips handlers not set to receiveCanceled.
        for (Handler handler : handlers) {
            if (handler.type().isInstance(event)) {
                handler.call().accept(event);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Listener<T> listener) {
        try {
            Method writeReplace = listener.getClass().getDeclaredMethod("writeReplace");
            writeReplace.setAccessible(true);
            String signature = ((SerializedLambda) writeReplace.invoke(listener)).getInstantiatedMethodType();
            String typeName = signature.substring(2, signature.indexOf(';')).replace('/', '.');
            Class<?> type = Class.forName(typeName, false, listener.getClass().getClassLoader());
            handlers.add(new Handler(listener, type, (Consumer<Event>) listener));
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot read the event type of listener " + listener, e);
        }
    }

    private static void invoke(Method method, Object receiver, Event event) {
        try {
            method.invoke(receiver, event);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            if (e.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (e.getCause() instanceof Error error) {
                throw error;
            }
            throw new RuntimeException(e.getCause());
        }
    }
}
