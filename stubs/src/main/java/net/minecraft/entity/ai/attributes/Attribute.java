// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.entity.ai.attributes;

/** A living entity attribute with its default value. */
public class Attribute {
    private final String name;
    private final double defaultValue;

    public Attribute(String name, double defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    public String func_233754_c_() { return name; }
    public double func_111110_b() { return defaultValue; }
}
