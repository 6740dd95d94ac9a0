/*
 * Reads the main entrypoint class name from fabric.mod.json with a regular expression and creates
 * that class reflectively. main then sets a nether portal on a stone and walks one player through
 * collecting it with a diamond pickaxe, placing it back, pouring water on it and ending a server
 * tick. After each action, step() prints the player's new messages and the block at the portal
 * position. startMod runs first so that the mod's listeners exist when the events fire.
 */
package example;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Example host on the stand-ins in stubs/: starts the mod as the loader does, then fires the events
 * that the game would for one player on a server whose world folder is the first argument.
 */
public final class PortalExample {
    /**
     * Captures the first string of the first "main" array, so "main": [ "a.B", "c.D" ] yields a.B
     * and later entries are not started.
     */
    private static final Pattern MAIN_ENTRYPOINT = Pattern.compile("\"main\"\\s*:\\s*\\[\\s*\"([^\"]+)\"");

    private PortalExample() {
    }

    /**
     * Reads entrypoints.main from fabric.mod.json on the class path, creates that class and calls
     * onInitialize().
     */
    public static void startMod() throws Exception {
        String json;
        // A missing fabric.mod.json gives a null stream, so that case fails here with a
        // NullPointerException, not with the error below.
        try (InputStream in = PortalExample.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
            json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher main = MAIN_ENTRYPOINT.matcher(json);
        if (!main.find()) {
            throw new IllegalStateException("fabric.mod.json names no main entrypoint");
        }
        // The class must implement ModInitializer and have a no-argument constructor that can be
        // reached from here, or this throws.
        ModInitializer mod = (ModInitializer) Class.forName(main.group(1)).getDeclaredConstructor().newInstance();
        mod.onInitialize();
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("Usage: java -cp target/classes example.PortalExample <world folder>");
            System.exit(2);
        }
        startMod();
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        ServerLevel level = server.overworld();
        Player player = new Player();
        BlockPos stone = new BlockPos(0, 63, 0);
        BlockPos portal = stone.relative(Direction.UP);
        level.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        level.setBlock(portal, Blocks.NETHER_PORTAL.defaultBlockState(), 3);
        step("Start", player, level, portal);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE, 1));
        // The mod turns the portal into air and puts the collected item into slot 0 of the still
        // empty inventory.
        AttackBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, portal, Direction.UP);
        step("Break it with a diamond pickaxe", player, level, portal);

        // The collected item goes to the main hand, and clicking the stone's top face places it
        // back at the portal position.
        player.setItemInHand(InteractionHand.MAIN_HAND, player.getInventory().getItem(0));
        UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, new BlockHitResult(stone, Direction.UP));
        step("Place the item on the stone's top face", player, level, portal);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.WATER_BUCKET, 1));
        // The position is protected by now, so the bucket is refused with a message; the next line
        // then sets water as if it had flowed in.
        UseBlockCallback.EVENT.invoker().interact(player, level, InteractionHand.MAIN_HAND, new BlockHitResult(portal, Direction.UP));
        level.setBlock(portal, Blocks.WATER.defaultBlockState(), 3);
        step("Empty a water bucket on it, then let water flow in", player, level, portal);

        // The server never ticks by itself; this tick is where the mod puts back the protected
        // portal.
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
        step("End the server tick", player, level, portal);

        Path file = server.getWorldPath(LevelResource.ROOT).resolve("data").resolve("portalblockcollector-protected-portals.txt");
        System.out.println("Protection file " + file + ":");
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            System.out.println("  " + line);
        }
    }

    /**
     * Messages are cleared after printing, so each step shows only those received since the
     * previous step.
     */
    private static void step(String name, Player player, ServerLevel level, BlockPos pos) {
        System.out.println("== " + name);
        for (String message : player.getMessages()) {
            System.out.println("  Player reads: " + message);
        }
        player.getMessages().clear();
        System.out.println("  Block at " + pos + ": " + level.getBlockState(pos));
    }
}
