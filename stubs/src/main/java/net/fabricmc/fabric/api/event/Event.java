// Stands in for Fabric API's Event: listeners registered in order, all called through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public class Event<T> {
    private final List<T> listeners = new ArrayList<>();
    private final Function<List<T>, T> combine;
    private T invoker;

    /** {@code combine} makes one invoker that calls every listener of the given list. */
    public Event(Function<List<T>, T> combine) {
        this.combine = combine;
        invoker = combine.apply(List.of());
    }

    public void register(T listener) {
        listeners.add(listener);
        invoker = combine.apply(List.copyOf(listeners));
    }

    public final T invoker() {
        return invoker;
    }
}
