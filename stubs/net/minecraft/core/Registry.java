// Stand-in for the game's registry: values by id, ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Registry<T> {
    private final Map<Identifier, T> values = new HashMap<Identifier, T>();
    private final Map<T, Identifier> keys = new IdentityHashMap<T, Identifier>();

    public static <T> T register(Registry<? super T> registry, ResourceKey<T> key, T value) {
        registry.values.put(key.identifier(), value);
        registry.keys.put(value, key.identifier());
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    public T getValue(Identifier identifier) {
        return values.get(identifier);
    }
}
