// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

/** The shield item. */
public class ShieldItem extends Item {
    public ShieldItem(Properties properties) {
        super(properties);
    }
}
