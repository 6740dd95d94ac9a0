// Stand-in for the game's built-in registries that the mod reads.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new MappedRegistry<Block>();
    public static final Registry<Item> ITEM = new MappedRegistry<Item>();

    private BuiltInRegistries() {
    }
}
