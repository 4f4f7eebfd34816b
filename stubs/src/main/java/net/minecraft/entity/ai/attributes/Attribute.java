// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.ai.attributes;

/** A living entity attribute; each living entity holds its value of every attribute. */
public class Attribute {
}
