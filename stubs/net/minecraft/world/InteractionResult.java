// Stand-in for the game's interaction results: SUCCESS and FAIL end the interaction, PASS hands it on.
package net.minecraft.world;

/**
 * The game also has CONSUME.
 */
public enum InteractionResult {
    SUCCESS,
    FAIL,
    PASS
}
