// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

/** What eating an item restores. */
public class Food {
    private final int healing;
    private final float saturation;

    public Food(int healing, float saturation) {
        this.healing = healing;
        this.saturation = saturation;
    }

    public int func_221466_a() { return healing; }
    public float func_221469_b() { return saturation; }
}
