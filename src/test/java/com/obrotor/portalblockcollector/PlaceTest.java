/*
 * Checks placement from the mod's portal items used on a stone's top face. The portal block
 * appears above the stone, is recorded in the protection file and uses up one item. An occupied
 * spot fails with a message, creative instabuild keeps the stack, the game's own frame item is
 * passed on, and water buckets are refused on protected positions.
 */
package com.obrotor.portalblockcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceTest {
    private static final BlockPos STONE = new BlockPos(0, 63, 0);
    /**
     * ABOVE is STONE moved one step up, which is where a top-face use places the block.
     */
    private static final BlockPos ABOVE = new BlockPos(0, 64, 0);

    @TempDir
    Path world;

    private PortalGame gameOnStone() {
        PortalGame game = new PortalGame(world);
        game.set(STONE, Blocks.STONE);
        return game;
    }

    @Test
    void placesEndGatewayAboveAndProtectsIt() throws Exception {
        PortalGame game = gameOnStone();
        ItemStack held = game.hold(PortalGame.modItem("end_gateway"), 2);

        assertEquals(InteractionResult.SUCCESS, game.useOnTop(STONE));
        assertSame(Blocks.END_GATEWAY, game.blockAt(ABOVE));
        assertEquals(1, held.getCount());
        // The file holds one tab-separated line per protected block: dimension, x, y, z and block
        // id.
        assertTrue(Files.readAllLines(game.protectionFile()).contains("minecraft:overworld\t0\t64\t0\tminecraft:end_gateway"));
    }

    @Test
    void occupiedTargetFailsAndInstabuildKeepsStack() {
        PortalGame game = gameOnStone();
        game.set(ABOVE, Blocks.STONE);
        ItemStack held = game.hold(PortalGame.modItem("nether_portal"), 2);

        assertEquals(InteractionResult.FAIL, game.useOnTop(STONE));
        assertEquals(List.of("Ese espacio est\u00e1 ocupado."), game.player.getMessages());
        assertEquals(2, held.getCount());

        game.set(ABOVE, Blocks.AIR);
        // Instabuild is the creative-mode flag; with it set, placement succeeds and the count
        // stays at 2.
        game.player.getAbilities().instabuild = true;
        assertEquals(InteractionResult.SUCCESS, game.useOnTop(STONE));
        assertEquals(2, held.getCount());
    }

    @Test
    void endPortalFrameItemIsLeftToTheGame() {
        PortalGame game = gameOnStone();
        game.hold(Items.END_PORTAL_FRAME, 1);

        assertEquals(InteractionResult.PASS, game.useOnTop(STONE));
        assertSame(Blocks.AIR, game.blockAt(ABOVE));
    }

    @Test
    void waterBucketIsRefusedOnlyOnProtectedPosition() {
        PortalGame game = gameOnStone();
        game.hold(PortalGame.modItem("end_portal"), 1);
        game.useOnTop(STONE);
        game.player.getMessages().clear();
        game.hold(Items.WATER_BUCKET, 1);

        // The clicked block at ABOVE is protected, so the bucket is refused there.
        assertEquals(InteractionResult.FAIL, game.useOnTop(ABOVE));
        assertEquals(List.of("Este bloque de portal est\u00e1 protegido contra el agua."), game.player.getMessages());
        // Clicking the unprotected stone passes, even though ABOVE lies on its top face.
        assertEquals(InteractionResult.PASS, game.useOnTop(STONE));
    }
}
