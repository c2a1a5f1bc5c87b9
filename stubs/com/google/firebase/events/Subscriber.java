// Stand-in for the Firebase components' event subscriber: keeps each subscription's executor and handler by event type.
package com.google.firebase.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class Subscriber {
    private final Map<Class<?>, List<Object[]>> subscriptions = new HashMap<>();

    public synchronized <T> void subscribe(Class<T> type, Executor executor, Handler<? super T> handler) {
        // Handlers are only stored here, and this stub never delivers an event to them.
        subscriptions.computeIfAbsent(type, t -> new ArrayList<>()).add(new Object[]{executor, handler});
    }

    public interface Handler<T> {
        void handle(T event);
    }
}
