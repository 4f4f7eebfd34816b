// Stand-in for Forge 36 (stubs/): holds state, no rendering.
package net.minecraftforge.event.entity.living;

import net.minecraft.entity.LivingEntity;

/** A living entity landed after a fall. */
public class LivingFallEvent extends LivingEvent {
    private final float distance;
    private final float damageMultiplier;

    public LivingFallEvent(LivingEntity entity, float distance, float damageMultiplier) {
        super(entity);
        this.distance = distance;
        this.damageMultiplier = damageMultiplier;
    }

    public float getDistance() { return distance; }
    public float getDamageMultiplier() { return damageMultiplier; }
}
