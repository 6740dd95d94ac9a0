// Stand-in for the API library's event: listeners in registration order, one invoker over them.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final List<T> listeners = new ArrayList<T>();
    private final T invoker;

    /**
     * The invoker factory gets the live listener list, so listeners registered later are called too.
     */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    /**
     * Unlike Fabric API, no phased register here.
     */
    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    public int listenerCount() {
        return listeners.size();
    }
}
