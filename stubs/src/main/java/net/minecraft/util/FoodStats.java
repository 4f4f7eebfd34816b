// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.util;

/** The player's hunger bar. */
public class FoodStats {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public int func_75116_a() { return foodLevel; }
    public void func_75114_a(int level) { foodLevel = Math.max(0, Math.min(20, level)); }
    public float func_75115_e() { return saturationLevel; }
    public void func_75122_a(int food, float saturation) {
        func_75114_a(foodLevel + food);
        saturationLevel = Math.min(saturationLevel + food * saturation * 2.0F, foodLevel);
    }
}
