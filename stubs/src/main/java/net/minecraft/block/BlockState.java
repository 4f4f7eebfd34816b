// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.block;

/** State of a block in the world (the stand-in has no block properties). */
public class BlockState {
    private final Block block;

    public BlockState(Block block) {
        this.block = block;
    }

    public Block func_177230_c() {
        return block;
    }

    @Override
    public String toString() {
        return "Block{" + block + "}";
    }
}
