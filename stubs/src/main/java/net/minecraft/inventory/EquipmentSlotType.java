// Stand-in for Minecraft 1.16.5 (stubs/): holds state, no rendering.
package net.minecraft.inventory;

/** The armour slots. */
public enum EquipmentSlotType {
    FEET,
    LEGS,
    CHEST,
    HEAD
}
