// Stand-in for the mod loader's entrypoint interface; the real one comes with the loader.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
