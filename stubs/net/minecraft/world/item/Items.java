// Stand-in for the game's items: the end portal frame item the mod hands out, and those that tests and the example hold.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item END_PORTAL_FRAME = register("end_portal_frame");
    public static final Item DIAMOND_PICKAXE = register("diamond_pickaxe");
    public static final Item WATER_BUCKET = register("water_bucket");

    private Items() {
    }

    private static Item register(String name) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("minecraft", name));
        return Registry.register(BuiltInRegistries.ITEM, key, new Item(new Item.Properties().setId(key)));
    }
}
