// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

/** A sword with its attack damage. */
public class SwordItem extends Item {
    private final float attackDamage;

    public SwordItem(float attackDamage, Properties properties) {
        super(properties);
        this.attackDamage = attackDamage;
    }

    public float func_200894_d() {
        return attackDamage;
    }
}
