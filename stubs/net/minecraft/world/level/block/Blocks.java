// Stand-in for the game's blocks: the four portal blocks the mod collects, and those that tests and the example build with.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Each block here takes its replaceable flag straight from register, where the game reads
 * replaceability from the block's properties.
 */
public final class Blocks {
    public static final Block AIR = register("air", true);
    public static final Block STONE = register("stone", false);
    public static final Block WATER = register("water", true);
    public static final Block NETHER_PORTAL = register("nether_portal", false);
    public static final Block END_PORTAL = register("end_portal", false);
    public static final Block END_GATEWAY = register("end_gateway", false);
    public static final Block END_PORTAL_FRAME = register("end_portal_frame", false);

    private Blocks() {
    }

    private static Block register(String name, boolean replaceable) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.BLOCK, key, new Block(replaceable));
    }
}
