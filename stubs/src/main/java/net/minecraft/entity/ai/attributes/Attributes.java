// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.ai.attributes;

/** Attribute constants. */
public class Attributes {
    public static final Attribute field_233818_a_ = new Attribute("attribute.name.generic.max_health", 20.0);
    public static final Attribute field_233821_d_ = new Attribute("attribute.name.generic.movement_speed", 0.7);
}
