package ai.elvania.reinforcemc.input;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.ai.attributes.Attributes;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.passive.AnimalEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

/**
 * Tracks nearby mobs and provides their positions and types as ML input features.
 * Focuses on hostile mobs and other entities that could affect player survival.
 */
public class MobTracker {
    
    // Configuration
    private static final int MAX_TRACKED_MOBS = 10;
    private static final double TRACKING_RADIUS = 32.0;
    
    // Minecraft instance
    private final Minecraft minecraft;
    
    // Cached mob data
    private List<MobInfo> nearbyMobs;
    /**
     * Stays 0 until the first successful scan, so the first call always scans. It is written only
     * on success. A missing player or world, or an exception, leaves it unchanged, so the next
     * call scans again instead of waiting out the interval.
     */
    private long lastUpdateTime = 0;
    /**
     * Calls within this many milliseconds of the last successful scan return early and leave the
     * cached list as it was.
     */
    private static final long UPDATE_INTERVAL = 100; // 100ms
    
    // Configuration
    private int maxTrackedMobs = MAX_TRACKED_MOBS;
    /**
     * Used both as the half-size of the scan box and as the divisor for the position features.
     * Changing it rescales the features of already cached mobs at once. Which mobs are kept
     * changes only on the next scan.
     */
    private double trackingRadius = TRACKING_RADIUS;
    private boolean trackHostile = true;
    private boolean trackNeutral = true;
    private boolean trackPassive = true;
    
    /**
     * MobInfo represents information about a tracked mob.
     */
    public static class MobInfo {
        public String entityName;
        public String entityType;
        /**
         * Entity position minus player position, in blocks. Positive X means the mob lies on the
         * player's +X side.
         */
        public float relativeX, relativeY, relativeZ;  // Position relative to player
        public float distance;
        public float health;
        public float maxHealth;
        public MobType mobType;
        public boolean isAlive;
        public boolean isAggressive;
        public float attackRange;
        public float speed;
        
        @Override
        public String toString() {
            return String.format("MobInfo{name='%s', type=%s, pos=(%.1f,%.1f,%.1f), dist=%.1f, health=%.1f/%.1f, aggressive=%s}",
                entityName, mobType, relativeX, relativeY, relativeZ, distance, health, maxHealth, isAggressive);
        }
    }
    
    /**
     * MobType enumeration for different categories of mobs.
     */
    public enum MobType {
        HOSTILE(0),     // Zombies, Spiders, etc.
        NEUTRAL(1),
        PASSIVE(2);     // Cows, Sheep, etc.
        
        /**
         * getMobFeatures uses value / 2, giving 0.0, 0.5 and 1.0. A fourth constant would need
         * that divisor changed to keep the feature in [0,1].
         */
        private final int value;
        
        MobType(int value) {
            this.value = value;
        }
        
        public int getValue() {
            return value;
        }
    }
    
    public MobTracker() {
        this.minecraft = Minecraft.func_71410_x();
        this.nearbyMobs = new ArrayList<>();
    }
    
    /**
     * Update mob tracking based on current world state.
     */
    public void update() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < UPDATE_INTERVAL) {
            return;
        }
        
        try {
            PlayerEntity localPlayer = minecraft.field_71439_g;
            World world = minecraft.field_71441_e;
            
            // Drops stale data rather than keep reporting mobs from a world that is gone.
            if (localPlayer == null || world == null) {
                nearbyMobs.clear();
                return;
            }
            
            Vector3d localPos = localPlayer.func_213303_ch();
            
            // Clear previous data
            nearbyMobs.clear();
            
            // Scan for entities within tracking radius
            for (LivingEntity entity : world.func_217357_a(LivingEntity.class, 
                    localPlayer.func_174813_aQ().func_186662_g(trackingRadius))) {
                
                // Skip the player themselves
                if (entity == localPlayer || entity instanceof PlayerEntity) {
                    continue;
                }
                
                Vector3d entityPos = entity.func_213303_ch();
                // The query region is a box grown by the radius on every side, so its corners
                // reach past the radius. This distance check trims it to a sphere.
                double distance = localPos.func_72438_d(entityPos);
                
                // Check if entity is within tracking radius
                if (distance <= trackingRadius) {
                    // Every mob that passes the type filter is collected; the cap is applied after
                    // the sort below, so the slots hold the nearest ones.
                    MobType mobType = determineMobType(entity);
                    
                    // Filter by mob type settings
                    if ((mobType == MobType.HOSTILE && !trackHostile) ||
                        (mobType == MobType.NEUTRAL && !trackNeutral) ||
                        (mobType == MobType.PASSIVE && !trackPassive)) {
                        continue;
                    }
                    
                    MobInfo mobInfo = new MobInfo();
                    mobInfo.entityName = entity.func_200200_C_().getString();
                    mobInfo.entityType = entity.func_200600_R().getRegistryName().toString();
                    
                    // Relative position to player
                    mobInfo.relativeX = (float) (entityPos.field_72450_a - localPos.field_72450_a);
                    mobInfo.relativeY = (float) (entityPos.field_72448_b - localPos.field_72448_b);
                    mobInfo.relativeZ = (float) (entityPos.field_72449_c - localPos.field_72449_c);
                    mobInfo.distance = (float) distance;
                    
                    mobInfo.health = entity.func_110143_aJ();
                    mobInfo.maxHealth = entity.func_110138_aP();
                    mobInfo.mobType = mobType;
                    mobInfo.isAlive = entity.func_70089_S();
                    mobInfo.isAggressive = isAggressive(entity);
                    mobInfo.attackRange = getAttackRange(entity);
                    // This is the raw attribute value. getMobFeatures only clamps it to [0,1] and
                    // does not scale it.
                    mobInfo.speed = (float) entity.func_233637_b_(Attributes.field_233821_d_);
                    
                    nearbyMobs.add(mobInfo);
                }
            }
            
            // Sort by distance (closest first)
            nearbyMobs.sort((a, b) -> Float.compare(a.distance, b.distance));
            // Keep only the nearest maxTrackedMobs
            if (nearbyMobs.size() > maxTrackedMobs) {
                nearbyMobs.subList(maxTrackedMobs, nearbyMobs.size()).clear();
            }
            
            lastUpdateTime = currentTime;
            
        } catch (Exception e) {
            // Any failure empties the list, so callers never see a half-filled, unsorted scan.
            ReinforceMC.LOGGER.error("Error updating mob tracker: ", e);
            nearbyMobs.clear();
        }
    }
    
    /**
     * Determine the type of mob based on entity class.
     */
    private MobType determineMobType(LivingEntity entity) {
        // The monster and animal checks must stay ahead of the MobEntity branch, which would
        // otherwise catch both, since they are MobEntity subclasses.
        if (entity instanceof MonsterEntity) {
            return MobType.HOSTILE;
        } else if (entity instanceof AnimalEntity) {
            return MobType.PASSIVE;
        } else if (entity instanceof MobEntity) {
            // Other mobs count as neutral while they have a target or are angry at the player
            MobEntity mobEntity = (MobEntity) entity;
            // This depends on the mob's current target, so the same mob can switch between NEUTRAL
            // and PASSIVE from one scan to the next.
            if (mobEntity.func_70638_az() != null || mobEntity.func_213336_c(minecraft.field_71439_g)) {
                return MobType.NEUTRAL;
            } else {
                return MobType.PASSIVE;
            }
        } else {
            // Living entities that are not MobEntity at all land here.
            return MobType.NEUTRAL;
        }
    }
    
    /**
     * Check if a mob is currently aggressive.
     */
    private boolean isAggressive(LivingEntity entity) {
        if (entity instanceof MobEntity) {
            MobEntity mobEntity = (MobEntity) entity;
            // A target that is any player counts, not only the local one.
            return mobEntity.func_70638_az() == minecraft.field_71439_g || 
                   (mobEntity.func_70638_az() != null && mobEntity.func_70638_az() instanceof PlayerEntity);
        }
        return false;
    }
    
    /**
     * Get estimated attack range for a mob.
     */
    private float getAttackRange(LivingEntity entity) {
        // Only MonsterEntity instances get a range. Everything else, including NEUTRAL mobs, reads
        // 0.
        if (entity instanceof MonsterEntity) {
            // Estimated from the entity's registry name
            String entityName = entity.func_200600_R().getRegistryName().toString();
            
            // This is a substring match on the full namespaced id, so any id containing one of
            // these words gets the same range.
            if (entityName.contains("skeleton") || entityName.contains("stray")) {
                return 15.0f; // Ranged attackers
            } else if (entityName.contains("ghast")) {
                // 64 is also the divisor in getMobFeatures, so a larger range here would just
                // clamp to 1.0 there.
                return 64.0f; // Long-range attacker
            } else if (entityName.contains("blaze")) {
                return 12.0f; // Ranged attacker
            } else {
                return 2.0f; // Melee attacker default
            }
        }
        return 0.0f; // Non-attacking entity
    }
    
    /**
     * Get mob tracking data as ML features.
     * 
     * @return Feature array (10 values per tracked mob slot)
     */
    public float[] getMobFeatures() {
        // Each mob contributes: relX, relY, relZ, distance, type, health_ratio, aggressive, attack_range, speed, alive
        float[] features = new float[maxTrackedMobs * 10];
        
        // Slot i covers indices i*10 through i*10+9; slot 2, for example, is 20 to 29. The array
        // length follows maxTrackedMobs, so changing that changes the model's input size.
        for (int i = 0; i < maxTrackedMobs; i++) {
            int baseIdx = i * 10;
            
            if (i < nearbyMobs.size()) {
                MobInfo mob = nearbyMobs.get(i);
                
                // Position features (normalized)
                features[baseIdx + 0] = Math.max(-1.0f, Math.min(1.0f, mob.relativeX / (float) trackingRadius));
                features[baseIdx + 1] = Math.max(-1.0f, Math.min(1.0f, mob.relativeY / (float) trackingRadius));
                features[baseIdx + 2] = Math.max(-1.0f, Math.min(1.0f, mob.relativeZ / (float) trackingRadius));
                features[baseIdx + 3] = Math.min(1.0f, mob.distance / (float) trackingRadius);
                
                // Type and state features
                features[baseIdx + 4] = mob.mobType.getValue() / 2.0f; // Normalize to 0-1
                // A non-positive max health yields 0 instead of a division by zero.
                features[baseIdx + 5] = mob.maxHealth > 0 ? (mob.health / mob.maxHealth) : 0.0f;
                features[baseIdx + 6] = mob.isAggressive ? 1.0f : 0.0f;
                // A skeleton gives 15/64, about 0.23. A melee default gives 2/64, about 0.03.
                features[baseIdx + 7] = Math.min(1.0f, mob.attackRange / 64.0f); // Normalize to max ghast range
                features[baseIdx + 8] = Math.min(1.0f, Math.max(0.0f, mob.speed));
                // Empty slots are all zeros, and a 0 at index 4 also reads as HOSTILE. This flag
                // is what separates a live mob from padding.
                features[baseIdx + 9] = mob.isAlive ? 1.0f : 0.0f;
                
            } else {
                // Fill with zeros for empty slots
                for (int j = 0; j < 10; j++) {
                    features[baseIdx + j] = 0.0f;
                }
            }
        }
        
        return features;
    }
    
    /**
     * Get the number of mob features this tracker provides.
     */
    public int getFeatureCount() {
        // This must equal the length of getMobFeatures, e.g. 100 with the default 10 slots.
        return maxTrackedMobs * 10; // 10 features per mob
    }
    
    /**
     * Get currently tracked mobs.
     */
    public List<MobInfo> getNearbyMobs() {
        // This is a shallow copy. Callers may reorder the list, but the MobInfo objects are the
        // cached, mutable ones.
        return new ArrayList<>(nearbyMobs);
    }
    
    /**
     * Get the number of currently tracked mobs.
     */
    public int getTrackedMobCount() {
        return nearbyMobs.size();
    }
    
    /**
     * Get the closest mob to the player.
     */
    public MobInfo getClosestMob() {
        // Relies on the sort in update. The list is empty before the first scan, after a failed
        // scan and after shutdown.
        return nearbyMobs.isEmpty() ? null : nearbyMobs.get(0);
    }
    
    /**
     * Get the closest hostile mob.
     */
    public MobInfo getClosestHostileMob() {
        // The first match is the closest, because update leaves the list sorted by distance.
        for (MobInfo mob : nearbyMobs) {
            if (mob.mobType == MobType.HOSTILE) {
                return mob;
            }
        }
        return null;
    }
    
    /**
     * Get the closest aggressive mob.
     */
    public MobInfo getClosestAggressiveMob() {
        for (MobInfo mob : nearbyMobs) {
            if (mob.isAggressive) {
                return mob;
            }
        }
        return null;
    }
    
    /**
     * Check if there are any hostile mobs within a certain distance.
     */
    public boolean hasHostileMobsInRange(float range) {
        for (MobInfo mob : nearbyMobs) {
            // A range above the tracking radius adds nothing, since farther mobs were never kept.
            if (mob.mobType == MobType.HOSTILE && mob.distance <= range) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Get mobs filtered by type and distance.
     */
    public List<MobInfo> getMobsOfType(MobType type, float maxDistance) {
        List<MobInfo> filteredMobs = new ArrayList<>();
        for (MobInfo mob : nearbyMobs) {
            if (mob.mobType == type && mob.distance <= maxDistance) {
                filteredMobs.add(mob);
            }
        }
        return filteredMobs;
    }
    
    // --- Configuration Methods ---
    
    public void setMaxTrackedMobs(int max) {
        // Clamped to 1..20, so 25 becomes 20 and 0 becomes 1. The feature array then has 10 to 200
        // values.
        this.maxTrackedMobs = Math.max(1, Math.min(20, max)); // Reasonable limits
    }
    
    public void setTrackingRadius(double radius) {
        // Clamped to 5..64 blocks.
        this.trackingRadius = Math.max(5.0, Math.min(64.0, radius)); // Reasonable limits
    }
    
    public void setTrackHostile(boolean track) {
        // Filters apply from the next scan. Mobs already cached stay until then.
        this.trackHostile = track;
    }
    
    public void setTrackNeutral(boolean track) {
        this.trackNeutral = track;
    }
    
    public void setTrackPassive(boolean track) {
        this.trackPassive = track;
    }
    
    public int getMaxTrackedMobs() {
        return maxTrackedMobs;
    }
    
    public double getTrackingRadius() {
        return trackingRadius;
    }
    
    public boolean isTrackHostile() {
        return trackHostile;
    }
    
    public boolean isTrackNeutral() {
        return trackNeutral;
    }
    
    public boolean isTrackPassive() {
        return trackPassive;
    }
    
    /**
     * Cleanup resources and shutdown tracking.
     */
    public void shutdown() {
        nearbyMobs.clear();
        ReinforceMC.LOGGER.info("MobTracker shutdown complete");
    }
}
