// Stand-in for the game's player inventory: 36 slots, one stack each.
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final ItemStack[] items = new ItemStack[36];

    /**
     * Puts the stack into the first empty slot; false when every slot is taken.
     */
    public boolean add(ItemStack stack) {
        // Never merges stacks, unlike the game's inventory.
        for (int slot = 0; slot < items.length; slot++) {
            if (getItem(slot).isEmpty()) {
                items[slot] = stack;
                return true;
            }
        }
        return false;
    }

    public ItemStack getItem(int slot) {
        return items[slot] == null ? ItemStack.EMPTY : items[slot];
    }
}
