// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

/** The crossbow item. */
public class CrossbowItem extends Item {
    public CrossbowItem(Properties properties) {
        super(properties);
    }
}
