// Stand-in for the game's block type, with one default state.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;

public class Block {
    private final BlockState defaultState;
    private final boolean replaceable;

    Block(boolean replaceable) {
        this.replaceable = replaceable;
        this.defaultState = new BlockState(this);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /**
     * Air and liquids give way to a placed block; solid blocks and portals do not.
     */
    public boolean canBeReplaced() {
        return replaceable;
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }
}
