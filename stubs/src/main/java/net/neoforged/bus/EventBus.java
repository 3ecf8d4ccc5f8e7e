// Stand-in for the host.
package net.neoforged.bus;

import java.lang.reflect.*;
import java.util.*;
import net.neoforged.bus.api.*;

public class EventBus implements IEventBus {
    private record Listener(Object target, Method method, EventPriority priority) {}

    private final List<Listener> listeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public synchronized void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
            if (subscribe != null) listeners.add(new Listener(target, method, subscribe.priority()));
        }
        listeners.sort(Comparator.comparing(Listener::priority));
    }

    public <T extends Event> T post(T event) {
        for (Listener listener : listeners) {
            // Once cancelled, no later listener runs; NeoForge still calls listeners marked
            // receiveCanceled.
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (!listener.method().getParameterTypes()[0].isInstance(event)) continue;
            try {
                listener.method().invoke(listener.target(), event);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e instanceof InvocationTargetException t ? t.getCause() : e);
            }
        }
        return event;
    }
}
