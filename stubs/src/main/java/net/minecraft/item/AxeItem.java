// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

import net.minecraftforge.common.ToolType;

/** An axe with its attack damage. */
public class AxeItem extends Item {
    private final float attackDamage;

    public AxeItem(float attackDamage, Properties properties) {
        super(properties.addToolType(ToolType.AXE, 0));
        this.attackDamage = attackDamage;
    }

    public float func_234675_d_() {
        return attackDamage;
    }
}
