/*
 * Checks collection by attack: a diamond pickaxe turns a portal block into air and yields an item,
 * which goes into the inventory or is dropped at the block's centre when the inventory is full.
 * Other held items leave the block alone. Each test gets its own temporary world folder and a new
 * PortalGame.
 */
package com.obrotor.portalblockcollector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectTest {
    /**
     * The negative z shows that the drop centre is z + 0.5, giving -2.5 and not -3.5.
     */
    private static final BlockPos POS = new BlockPos(10, 64, -3);

    @TempDir
    Path world;

    @Test
    void pickaxeCollectsNetherPortal() {
        PortalGame game = new PortalGame(world);
        game.set(POS, Blocks.NETHER_PORTAL);
        game.hold(Items.DIAMOND_PICKAXE, 1);

        assertEquals(InteractionResult.SUCCESS, game.attack(POS));
        assertSame(Blocks.AIR, game.blockAt(POS));
        ItemStack collected = game.player.getInventory().getItem(0);
        assertSame(PortalGame.modItem("nether_portal"), collected.getItem());
        assertEquals(1, collected.getCount());
        // The message is compared as exact text, so any change to its wording must be made here
        // too.
        assertEquals(List.of("Recogiste: Bloque de Portal del Nether."), game.player.getMessages());
    }

    @Test
    void onlyPickaxeCollects() {
        PortalGame game = new PortalGame(world);
        game.set(POS, Blocks.NETHER_PORTAL);

        // With no item set in the hand, the listener passes, as it does for the bucket below.
        assertEquals(InteractionResult.PASS, game.attack(POS));
        game.hold(Items.WATER_BUCKET, 1);
        assertEquals(InteractionResult.PASS, game.attack(POS));
        assertSame(Blocks.NETHER_PORTAL, game.blockAt(POS));
    }

    @Test
    void endPortalFrameGivesTheGamesOwnItem() {
        PortalGame game = new PortalGame(world);
        game.set(POS, Blocks.END_PORTAL_FRAME);
        game.hold(Items.DIAMOND_PICKAXE, 1);

        assertEquals(InteractionResult.SUCCESS, game.attack(POS));
        // The frame yields the game's own item, not one of the mod's.
        assertSame(Items.END_PORTAL_FRAME, game.player.getInventory().getItem(0).getItem());
    }

    @Test
    void fullInventoryDropsStackAtBlockCentre() {
        PortalGame game = new PortalGame(world);
        // The loop body is empty: add returns false once every slot holds a stack, which leaves no
        // room for the collected item.
        while (game.player.getInventory().add(new ItemStack(Items.WATER_BUCKET, 1))) {
        }
        game.set(POS, Blocks.END_PORTAL);
        game.hold(Items.DIAMOND_PICKAXE, 1);

        assertEquals(InteractionResult.SUCCESS, game.attack(POS));
        assertEquals(1, game.level.getAllEntities().size());
        ItemEntity dropped = (ItemEntity) game.level.getAllEntities().get(0);
        assertSame(PortalGame.modItem("end_portal"), dropped.getItem().getItem());
        // This is the centre of block (10, 64, -3): each coordinate plus 0.5.
        assertEquals(10.5D, dropped.getX());
        assertEquals(64.5D, dropped.getY());
        assertEquals(-2.5D, dropped.getZ());
    }
}
