// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.item;

import net.minecraft.inventory.EquipmentSlotType;

/** A piece of armour: the slot it is worn in and the armour points and toughness it gives. */
public class ArmorItem extends Item {
    private final EquipmentSlotType slot;
    private final int damageReduceAmount;
    private final float toughness;

    public ArmorItem(EquipmentSlotType slot, int damageReduceAmount, float toughness, Properties properties) {
        super(properties);
        this.slot = slot;
        this.damageReduceAmount = damageReduceAmount;
        this.toughness = toughness;
    }

    public EquipmentSlotType func_185083_B_() { return slot; }
    public int func_200881_e() { return damageReduceAmount; }
    public float func_234657_f_() { return toughness; }
}
