// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

/** The trident item. */
public class TridentItem extends Item {
    public TridentItem(Properties properties) {
        super(properties);
    }
}
