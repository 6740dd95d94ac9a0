// Stand-in for the game's block state: here just the block's one state.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return block == Blocks.AIR;
    }

    public boolean canBeReplaced() {
        return block.canBeReplaced();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
