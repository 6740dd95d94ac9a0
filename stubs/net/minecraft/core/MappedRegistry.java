// Stand-in for the game's concrete registry, which also numbers its values in the order they were registered.
package net.minecraft.core;

public final class MappedRegistry<T> extends Registry<T> {
    public int getId(T value) {
        return order.indexOf(value);
    }
}
