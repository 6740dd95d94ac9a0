// Stand-in for the game's item type; its properties must carry the item's registry key.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;

public class Item {
    public Item(Properties properties) {
        if (properties.id == null) {
            throw new NullPointerException("Item id not set");
        }
    }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }
    }
}
