// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

import net.minecraft.block.Block;

/** Item that places a block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block) {
        super(new Properties());
        this.block = block;
    }

    public Block func_179223_d() {
        return block;
    }
}
