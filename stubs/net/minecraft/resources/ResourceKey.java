// Stand-in for the game's typed key: an id within the registry that the registry key names.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    private final Identifier identifier;

    private ResourceKey(Identifier identifier) {
        this.identifier = identifier;
    }

    /**
     * Ignores the registry key, unlike the game's.
     */
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registryKey, Identifier identifier) {
        return new ResourceKey<T>(identifier);
    }

    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier identifier) {
        return new ResourceKey<Registry<T>>(identifier);
    }

    public Identifier identifier() {
        return identifier;
    }
}
