// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.ai.attributes;

/** Attribute constants. */
public class Attributes {
    /** max health */
    public static final Attribute field_233818_a_ = new Attribute();
    /** movement speed */
    public static final Attribute field_233821_d_ = new Attribute();
}
