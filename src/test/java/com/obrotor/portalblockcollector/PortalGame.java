/*
 * Builds a server, its overworld and one player on a given world folder. Helpers set and read
 * blocks, put an item in the main hand, and fire the attack, use and end-of-tick events the way
 * the game would. The events and registries are static, so every instance reaches the same mod
 * listeners, while each instance has its own level and player.
 */
package com.obrotor.portalblockcollector;

import java.nio.file.Path;

import example.PortalExample;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A stand-in server on a world folder and one player, firing the events as the game does. The mod
 * is started once for all tests, from fabric.mod.json as the loader does, because its items and
 * listeners stay registered.
 */
final class PortalGame {
    static {
        try {
            PortalExample.startMod();
        } catch (Exception exception) {
            // A failed start makes the initialisation of PortalGame fail, so every test that uses
            // it errors.
            throw new ExceptionInInitializerError(exception);
        }
    }

    final Path worldFolder;
    final MinecraftServer server;
    final ServerLevel level;
    final Player player = new Player();

    PortalGame(Path worldFolder) {
        this.worldFolder = worldFolder;
        // A new server gives a new, empty level, while reusing the folder lets a later game read
        // files that an earlier one wrote.
        this.server = new MinecraftServer(worldFolder);
        this.level = server.overworld();
    }

    static Item modItem(String name) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("portalblockcollector", name));
    }

    ItemStack hold(Item item, int count) {
        // The stack is returned so that tests can check its count after an event.
        ItemStack stack = new ItemStack(item, count);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    void set(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
    }

    Block blockAt(BlockPos pos) {
        return level.getBlockState(pos).getBlock();
    }

    InteractionResult attack(BlockPos pos) {
        return AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, pos, Direction.UP);
    }

    InteractionResult useOnTop(BlockPos clicked) {
        return UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, new BlockHitResult(clicked, Direction.UP));
    }

    void tick() {
        // The server does not tick by itself, so tests call this.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    Path protectionFile() {
        // The path is built from the folder directly; PortalExample reaches the same path through
        // getWorldPath.
        return worldFolder.resolve("data").resolve("portalblockcollector-protected-portals.txt");
    }
}
