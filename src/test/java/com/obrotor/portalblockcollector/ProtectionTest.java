/*
 * Checks the protection of placed portals. The end-of-tick event puts back a protected portal that
 * water replaced, and collecting the portal ends its protection. A new server on the same folder
 * picks the entries up from the file, and reading that file skips malformed lines but keeps other
 * dimensions' entries when the file is saved again.
 */
package com.obrotor.portalblockcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectionTest {
    private static final BlockPos STONE = new BlockPos(0, 63, 0);
    private static final BlockPos PLACED = new BlockPos(0, 64, 0);

    @TempDir
    Path world;

    private PortalGame gameWithPlacedNetherPortal() {
        PortalGame game = new PortalGame(world);
        game.set(STONE, Blocks.STONE);
        game.hold(PortalGame.modItem("nether_portal"), 1);
        game.useOnTop(STONE);
        return game;
    }

    @Test
    void tickRestoresPortalAfterWater() {
        PortalGame game = gameWithPlacedNetherPortal();
        // Water is set directly, as if it had flowed in.
        game.set(PLACED, Blocks.WATER);

        game.tick();
        assertSame(Blocks.NETHER_PORTAL, game.blockAt(PLACED));
    }

    @Test
    void collectedPortalIsNoLongerProtected() {
        PortalGame game = gameWithPlacedNetherPortal();
        game.hold(Items.DIAMOND_PICKAXE, 1);
        // Collecting turns the block into air and removes its protection, so the tick leaves the
        // block as air.
        game.attack(PLACED);

        game.tick();
        assertSame(Blocks.AIR, game.blockAt(PLACED));
    }

    @Test
    void newServerReadsProtectionFile() {
        gameWithPlacedNetherPortal();
        // A second game on the same temporary folder starts with a new, empty level.
        PortalGame restarted = new PortalGame(world);

        restarted.tick();
        assertSame(Blocks.NETHER_PORTAL, restarted.blockAt(PLACED));
    }

    @Test
    void readingDropsBadLinesAndKeepsOtherDimensions() throws Exception {
        PortalGame game = new PortalGame(world);
        Files.createDirectories(game.protectionFile().getParent());
        // Lines x 1 to 5 must be ignored: a comment, a line with four fields, a y that is not a
        // number, a non-portal block and the end portal frame. Line x 6 is in another dimension
        // and line x 7 is valid.
        Files.write(game.protectionFile(), List.of(
            "# minecraft:overworld\t1\t64\t0\tminecraft:nether_portal",
            "minecraft:overworld\t2\t64\tminecraft:nether_portal",
            "minecraft:overworld\t3\tx\t0\tminecraft:nether_portal",
            "minecraft:overworld\t4\t64\t0\tminecraft:stone",
            "minecraft:overworld\t5\t64\t0\tminecraft:end_portal_frame",
            "minecraft:the_nether\t6\t64\t0\tminecraft:nether_portal",
            "minecraft:overworld\t7\t64\t0\tminecraft:end_portal"));

        game.tick();
        for (int x = 1; x <= 5; x++) {
            assertSame(Blocks.AIR, game.blockAt(new BlockPos(x, 64, 0)));
        }
        // Of the overworld lines, only the end portal at x 7 is put back.
        assertSame(Blocks.END_PORTAL, game.blockAt(new BlockPos(7, 64, 0)));

        game.set(STONE, Blocks.STONE);
        game.hold(PortalGame.modItem("nether_portal"), 1);
        // This placement makes the mod write the file again, so its content can be checked.
        game.useOnTop(STONE);
        List<String> saved = Files.readAllLines(game.protectionFile());
        // The first two saved lines are left unchecked; after them come the kept entries in the
        // order they were read, then the new one at x 0.
        assertEquals(List.of(
            "minecraft:the_nether\t6\t64\t0\tminecraft:nether_portal",
            "minecraft:overworld\t7\t64\t0\tminecraft:end_portal",
            "minecraft:overworld\t0\t64\t0\tminecraft:nether_portal"),
            saved.subList(2, saved.size()));
    }
}
