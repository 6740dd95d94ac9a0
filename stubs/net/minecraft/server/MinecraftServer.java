// Stand-in for the game's server: a world folder and its one level, the overworld. It does not tick by itself.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldFolder;
    private final ServerLevel overworld = new ServerLevel(this, Level.OVERWORLD);

    public MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    public ServerLevel overworld() {
        return overworld;
    }

    /**
     * Overworld only; the game's includes nether and end.
     */
    public Iterable<ServerLevel> getAllLevels() {
        return List.of(overworld);
    }

    public Path getWorldPath(LevelResource resource) {
        return worldFolder.resolve(resource.getId()).normalize();
    }
}
