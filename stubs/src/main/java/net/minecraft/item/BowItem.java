// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

/** The bow item. */
public class BowItem extends Item {
    public BowItem(Properties properties) {
        super(properties);
    }
}
