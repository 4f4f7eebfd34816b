// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util.math;

/** Number helpers. */
public class MathHelper {

    /** Clamps a value to [min, max]. */
    public static double func_151237_a(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }
}
