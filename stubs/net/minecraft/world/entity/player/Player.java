// Stand-in for the game's player: what each hand holds, an inventory, abilities and the chat lines it was sent.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

/**
 * Unlike the game's player, which sends system messages on to its client, this stub keeps each
 * message's text in a list that getMessages returns.
 */
public class Player {
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<InteractionHand, ItemStack>(InteractionHand.class);
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private final List<String> messages = new ArrayList<String>();

    public ItemStack getItemInHand(InteractionHand hand) {
        return hands.getOrDefault(hand, ItemStack.EMPTY);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        hands.put(hand, stack);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void sendSystemMessage(Component message) {
        messages.add(message.getString());
    }

    public List<String> getMessages() {
        return messages;
    }
}
