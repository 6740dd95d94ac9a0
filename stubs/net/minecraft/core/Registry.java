// Stand-in for the game's registry: values by id, ids by value.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, T> values = new HashMap<Identifier, T>();
    private final Map<T, Identifier> keys = new IdentityHashMap<T, Identifier>();
    final List<T> order = new ArrayList<T>();

    public static <T> T register(Registry<? super T> registry, ResourceKey<T> key, T value) {
        registry.values.put(key.identifier(), value);
        registry.keys.put(value, key.identifier());
        registry.order.add(value);
        return value;
    }

    public Identifier getKey(T value) {
        return keys.get(value);
    }

    /**
     * Unknown ids give null here; the game's defaulted item and block registries give air.
     */
    public T getValue(Identifier identifier) {
        return values.get(identifier);
    }
}
