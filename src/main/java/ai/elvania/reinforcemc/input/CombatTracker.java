package ai.elvania.reinforcemc.input;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.entity.LivingEntity;
import net.minecraft.entity.MobEntity;
import net.minecraft.entity.monster.MonsterEntity;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.item.ArmorItem;
import net.minecraft.item.AxeItem;
import net.minecraft.item.BowItem;
import net.minecraft.item.CrossbowItem;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.item.ShieldItem;
import net.minecraft.item.SwordItem;
import net.minecraft.item.TridentItem;
import net.minecraft.potion.Effects;
import net.minecraft.util.math.vector.Vector3d;
import net.minecraft.world.World;

/**
 * CombatTracker analyzes combat situations and provides combat-relevant features
 * for reinforcement learning. Tracks damage, threats, weapon states, and combat effectiveness.
 */
public class CombatTracker {

    // Combat tracking configuration
    private static final int MAX_DAMAGE_HISTORY = 5;
    private static final int MAX_THREAT_TRACKING = 8;
    private static final long COMBAT_TIMEOUT = 10000; // 10 seconds
    private static final long THREAT_UPDATE_INTERVAL = 50; // 1 tick

    // Client instance
    private final Minecraft minecraft;

    // Combat state tracking
    private final List<DamageEvent> recentDamage;
    private final List<ThreatInfo> nearbyThreats;

    // Timing and state
    private long lastUpdateTime = 0;
    private long lastDamageTime = 0;
    private float totalDamageTaken = 0;
    private float totalDamageDealt = 0;
    private int attacksMade = 0;
    private int attacksHit = 0;
    private int blocksSuccessful = 0;
    private boolean inCombat = false;
    private float lastHealth = 0.0f; // 0 until a pass reads the player's health: no drop before that
    private long combatStartTime = 0;
    private Vector3d lastPlayerPosition = Vector3d.field_186680_a;

    /**
     * Constructor initializes combat tracking systems
     */
    public CombatTracker() {
        this.minecraft = Minecraft.func_71410_x();
        this.recentDamage = new ArrayList<>();
        this.nearbyThreats = new ArrayList<>();
    }

    /**
     * Updates combat tracking with current game state
     * Analyzes threats, damage, and combat effectiveness
     */
    public void update() {
        long currentTime = System.currentTimeMillis();

        // Only update at configured intervals
        if (currentTime - lastUpdateTime < THREAT_UPDATE_INTERVAL) {
            return;
        }

        try {
            PlayerEntity localPlayer = minecraft.field_71439_g;
            World world = minecraft.field_71441_e;

            if (localPlayer == null || world == null) {
                resetCombatState();
                lastHealth = 0.0f; // the next world starts from the health its first pass reads
                return;
            }

            // Update health tracking
            float currentHealth = localPlayer.func_110143_aJ();
            // Damage is inferred only from health drops between passes. Healing just raises the
            // baseline. Example: 20 -> 14 records 6, and a later 14 -> 18 records nothing.
            if (currentHealth < lastHealth) {
                float damageTaken = lastHealth - currentHealth;
                // This runs before updateThreats, so the damage direction is estimated from the
                // threat list built on the previous pass.
                recordDamage(damageTaken, currentTime);
            }
            lastHealth = currentHealth;

            // Update combat state
            updateCombatState(currentTime);

            // Update threat tracking
            updateThreats(localPlayer, world);

            // Clean up old data
            cleanupOldDamageEvents(currentTime);

            lastUpdateTime = currentTime;
            lastPlayerPosition = localPlayer.func_213303_ch();

        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error updating combat tracker: ", e);
            // Clears threats and damage history but keeps cumulative totals, attack counters and
            // lastHealth.
            resetCombatState();
        }
    }

    /**
     * Records damage taken for combat analysis
     */
    private void recordDamage(float damage, long timestamp) {
        if (damage <= 0) return;

        DamageEvent event = new DamageEvent();
        event.damage = damage;
        event.timestamp = timestamp;
        event.playerPosition = minecraft.field_71439_g.func_213303_ch();
        event.sourceDirection = estimateDamageDirection();

        recentDamage.add(event);

        // Keep only recent damage events
        while (recentDamage.size() > MAX_DAMAGE_HISTORY) {
            recentDamage.remove(0);
        }

        totalDamageTaken += damage;
        lastDamageTime = timestamp;

        // Mark as in combat if not already
        if (!inCombat) {
            inCombat = true;
            combatStartTime = timestamp;
        }
    }

    /**
     * Estimates the direction of damage source based on nearby threats
     */
    private Vector3d estimateDamageDirection() {
        PlayerEntity player = minecraft.field_71439_g;
        if (player == null || nearbyThreats.isEmpty()) {
            return Vector3d.field_186680_a;
        }

        ThreatInfo closestThreat = null;
        double closestDistance = Double.MAX_VALUE;

        // Find closest aggressive entity
        for (ThreatInfo threat : nearbyThreats) {
            if (threat.isAggressive && threat.distance < closestDistance) {
                closestDistance = threat.distance;
                closestThreat = threat;
            }
        }

        if (closestThreat != null) {
            return new Vector3d(closestThreat.relativeX, closestThreat.relativeY, closestThreat.relativeZ).func_72432_b();
        }

        return Vector3d.field_186680_a;
    }

    /**
     * Updates combat state based on current conditions
     */
    private void updateCombatState(long currentTime) {
        // Check combat timeout
        if (inCombat && (currentTime - lastDamageTime) > COMBAT_TIMEOUT) {
            // Check if still have aggressive nearby entities
            boolean hasAggressiveThreats = nearbyThreats.stream()
                    .anyMatch(threat -> threat.isAggressive && threat.distance <= 10.0f);

            if (!hasAggressiveThreats) {
                inCombat = false;
            }
        }
    }

    /**
     * Updates threat tracking for nearby entities
     */
    private void updateThreats(PlayerEntity player, World world) {
        Vector3d playerPos = player.func_213303_ch();
        nearbyThreats.clear();

        // Get nearby living entities
        for (LivingEntity entity : world.func_217357_a(LivingEntity.class, player.func_174813_aQ().func_186662_g(32.0))) {
            if (entity == player || entity instanceof PlayerEntity) continue;

            Vector3d entityPos = entity.func_213303_ch();
            double distance = playerPos.func_72438_d(entityPos);

            // Every entity within 32 blocks is rated; the cap of 8 is applied after sorting, so
            // the kept eight are the most dangerous.
            if (distance <= 32.0) {
                ThreatInfo threat = new ThreatInfo();
                threat.entity = entity;
                threat.entityType = entity.func_200600_R().getRegistryName().toString();
                threat.relativeX = (float)(entityPos.field_72450_a - playerPos.field_72450_a);
                threat.relativeY = (float)(entityPos.field_72448_b - playerPos.field_72448_b);
                threat.relativeZ = (float)(entityPos.field_72449_c - playerPos.field_72449_c);
                threat.distance = (float) distance;
                threat.health = entity.func_110143_aJ();
                threat.maxHealth = entity.func_110138_aP();
                threat.isHostile = entity instanceof MonsterEntity;
                threat.isAggressive = isEntityAggressive(entity, player);
                threat.attackRange = estimateAttackRange(entity);
                threat.threatLevel = calculateThreatLevel(threat);

                nearbyThreats.add(threat);
            }
        }

        // Sort threats by threat level (most dangerous first)
        nearbyThreats.sort((a, b) -> Float.compare(b.threatLevel, a.threatLevel));
        if (nearbyThreats.size() > MAX_THREAT_TRACKING) {
            nearbyThreats.subList(MAX_THREAT_TRACKING, nearbyThreats.size()).clear();
        }
    }

    /**
     * Determines if an entity is currently aggressive toward the player
     */
    private boolean isEntityAggressive(LivingEntity entity, PlayerEntity player) {
        if (entity instanceof MobEntity) {
            MobEntity mob = (MobEntity) entity;
            return mob.func_70638_az() == player;
        }
        return false;
    }

    /**
     * Estimates the attack range of an entity based on type
     */
    private float estimateAttackRange(LivingEntity entity) {
        if (entity instanceof MonsterEntity) {
            String entityType = entity.func_200600_R().getRegistryName().toString();

            // Matches substrings of the full registry name, so every type containing the word
            // matches. Non-monsters get range 0.
            if (entityType.contains("skeleton") || entityType.contains("stray")) {
                return 15.0f; // Skeletons have long range
            } else if (entityType.contains("ghast")) {
                return 64.0f; // Ghasts shoot far
            } else if (entityType.contains("blaze")) {
                return 12.0f; // Blaze fireballs
            } else if (entityType.contains("witch")) {
                return 10.0f; // Witch potions
            } else if (entityType.contains("pillager")) {
                return 12.0f; // Crossbow
            } else {
                return 3.0f; // Default melee range
            }
        }
        return 0.0f;
    }

    /**
     * Calculates threat level for an entity (0.0 to 1.0)
     */
    private float calculateThreatLevel(ThreatInfo threat) {
        float level = 0.0f;

        // Base threat for hostile entities
        if (threat.isHostile) {
            level += 0.3f;
        }

        // Increased threat for aggressive entities
        if (threat.isAggressive) {
            level += 0.4f;
        }

        // Distance factor (closer = more dangerous)
        float distanceFactor = Math.max(0.0f, 1.0f - (threat.distance / 20.0f));
        level += distanceFactor * 0.3f;

        // Attack range factor
        if (threat.distance <= threat.attackRange) {
            level += 0.5f;
        }

        // Health factor (higher health = more dangerous)
        float healthFactor = threat.maxHealth > 0 ? (threat.health / threat.maxHealth) : 0.0f;
        level += healthFactor * 0.2f;

        return Math.min(1.0f, level);
    }

    /**
     * Removes old damage events beyond the tracking window
     */
    private void cleanupOldDamageEvents(long currentTime) {
        // Applied after the five-event cap, so the history is bounded by both count and age.
        recentDamage.removeIf(event -> (currentTime - event.timestamp) > 30000); // 30 second window
    }

    /**
     * Resets combat state when not in combat
     */
    private void resetCombatState() {
        recentDamage.clear();
        nearbyThreats.clear();
        inCombat = false;
        lastDamageTime = 0;
    }

    /**
     * Returns combat features as a feature vector for ML processing
     * Returns array of 40 normalized combat features
     */
    public float[] getCombatFeatures() {
        // The layout is 5 + 10 + 8 + 7 + 10 = 40 slots, which must stay equal to getFeatureCount.
        // Adding a feature means resizing both and keeping the write order.
        float[] features = new float[40];
        int featureIndex = 0;
        long currentTime = System.currentTimeMillis();

        PlayerEntity player = minecraft.field_71439_g;
        if (player == null) {
            // With no player, all 40 slots stay zero.
            return features;
        }

        // Combat state features (5)
        features[featureIndex++] = inCombat ? 1.0f : 0.0f;
        features[featureIndex++] = Math.min(1.0f, (currentTime - lastDamageTime) / 10000.0f); // Time since damage
        features[featureIndex++] = inCombat ? Math.min(1.0f, (currentTime - combatStartTime) / 30000.0f) : 0.0f; // Combat duration
        features[featureIndex++] = Math.min(1.0f, totalDamageTaken / 100.0f); // Total damage taken
        features[featureIndex++] = Math.min(1.0f, totalDamageDealt / 100.0f); // Total damage dealt

        // Damage tracking (10)
        float recentDamageTotal = 0.0f;
        Vector3d avgDamageDirection = Vector3d.field_186680_a;
        int damageEvents = 0;

        for (DamageEvent event : recentDamage) {
            if ((currentTime - event.timestamp) <= 5000) { // Last 5 seconds
                recentDamageTotal += event.damage;
                avgDamageDirection = avgDamageDirection.func_178787_e(event.sourceDirection);
                damageEvents++;
            }
        }

        features[featureIndex++] = Math.min(1.0f, recentDamageTotal / 20.0f); // Recent damage magnitude
        features[featureIndex++] = Math.min(1.0f, damageEvents / 5.0f); // Number of recent hits

        if (damageEvents > 0) {
            // Averages the stored unit directions, then renormalises. Example: two hits from +X
            // and one from +Z average to (0.67, 0, 0.33), which normalises to about (0.89, 0,
            // 0.45).
            avgDamageDirection = avgDamageDirection.func_186678_a(1.0 / damageEvents).func_72432_b();
            features[featureIndex++] = (float) avgDamageDirection.field_72450_a; // Damage direction X
            features[featureIndex++] = (float) avgDamageDirection.field_72448_b; // Damage direction Y
            features[featureIndex++] = (float) avgDamageDirection.field_72449_c; // Damage direction Z
        } else {
            features[featureIndex++] = 0.0f;
            features[featureIndex++] = 0.0f;
            features[featureIndex++] = 0.0f;
        }

        // Damage pattern analysis
        features[featureIndex++] = calculateDamageTrend(); // Increasing/decreasing damage trend
        features[featureIndex++] = player.func_110143_aJ() / player.func_110138_aP(); // Health ratio
        features[featureIndex++] = player.func_70644_a(Effects.field_76428_l) ? 1.0f : 0.0f;
        features[featureIndex++] = player.func_70644_a(Effects.field_76436_u) ? 1.0f : 0.0f;
        features[featureIndex++] = player.func_70644_a(Effects.field_82731_v) ? 1.0f : 0.0f;

        // Weapon and combat effectiveness (8)
        ItemStack mainHand = player.func_184614_ca();
        features[featureIndex++] = getWeaponEffectiveness(mainHand);
        features[featureIndex++] = getWeaponDurability(mainHand);
        features[featureIndex++] = isRangedWeapon(mainHand) ? 1.0f : 0.0f;
        features[featureIndex++] = isMeleeWeapon(mainHand) ? 1.0f : 0.0f;
        features[featureIndex++] = hasAmmo(player, mainHand) ? 1.0f : 0.0f;
        features[featureIndex++] = player.func_184811_cZ().func_185141_a(mainHand.func_77973_b()) ? 1.0f : 0.0f;
        // Guarding on attacksHit is enough, because recordAttack increments attacksMade whenever
        // it increments attacksHit.
        features[featureIndex++] = attacksHit > 0 ? (float) attacksHit / attacksMade : 0.0f; // Hit rate
        features[featureIndex++] = Math.min(1.0f, calculateDPS() / 10.0f); // Damage per second

        // Defensive capabilities (7)
        float armorValue = player.func_70658_aO();
        features[featureIndex++] = Math.min(1.0f, armorValue / 20.0f);
        features[featureIndex++] = getAverageArmorDurability(player);
        features[featureIndex++] = hasShield(player) ? 1.0f : 0.0f;
        features[featureIndex++] = player.func_184585_cz() ? 1.0f : 0.0f;
        features[featureIndex++] = blocksSuccessful > 0 ? 1.0f : 0.0f;
        features[featureIndex++] = player.func_70644_a(Effects.field_76429_m) ? 1.0f : 0.0f;
        features[featureIndex++] = player.func_70644_a(Effects.field_76444_x) ? 1.0f : 0.0f;

        // Immediate threats (10)
        if (!nearbyThreats.isEmpty()) {
            ThreatInfo highestThreat = nearbyThreats.get(0); // Already sorted by threat level

            features[featureIndex++] = 1.0f; // Has threats
            // Distances never exceed 32 here, so this falls in 0..1.
            features[featureIndex++] = Math.min(1.0f, highestThreat.distance / 32.0f); // Highest threat distance
            features[featureIndex++] = highestThreat.threatLevel; // Highest threat level
            features[featureIndex++] = highestThreat.isAggressive ? 1.0f : 0.0f;
            // Only the upper bound is clamped. Relative offsets range from -32 to 32, so these can
            // fall to -2.
            features[featureIndex++] = Math.min(1.0f, highestThreat.relativeX / 16.0f); // Threat direction X
            features[featureIndex++] = Math.min(1.0f, highestThreat.relativeY / 16.0f); // Threat direction Y
            features[featureIndex++] = Math.min(1.0f, highestThreat.relativeZ / 16.0f); // Threat direction Z
            features[featureIndex++] = Math.min(1.0f, nearbyThreats.size() / (float) MAX_THREAT_TRACKING); // Number of threats
            features[featureIndex++] = calculateAverageThreatLevel(); // Average threat level
            // The list never holds more than 8 threats, so this stays within 0..1.
            features[featureIndex++] = countAggressiveThreats() / (float) MAX_THREAT_TRACKING; // Aggressive threats ratio
        } else {
            // No threats detected
            for (int i = 0; i < 10; i++) {
                features[featureIndex++] = 0.0f;
            }
        }

        return features;
    }

    /**
     * Calculates damage trend (increasing or decreasing over time)
     */
    private float calculateDamageTrend() {
        if (recentDamage.size() < 2) return 0.0f;

        float earlyDamage = 0.0f;
        float lateDamage = 0.0f;
        long currentTime = System.currentTimeMillis();

        for (DamageEvent event : recentDamage) {
            long age = currentTime - event.timestamp;
            if (age <= 2500) { // Last 2.5 seconds
                lateDamage += event.damage;
            } else if (age <= 5000) { // 2.5-5 seconds ago
                earlyDamage += event.damage;
            }
        }

        if (earlyDamage == 0 && lateDamage == 0) return 0.0f;
        if (earlyDamage == 0) return 1.0f; // First damage in window
        return Math.max(-1.0f, Math.min(1.0f, (lateDamage - earlyDamage) / Math.max(earlyDamage, lateDamage)));
    }

    /**
     * Gets weapon effectiveness rating (0-1)
     */
    private float getWeaponEffectiveness(ItemStack weapon) {
        if (weapon.func_190926_b()) return 0.0f;

        float effectiveness = 0.0f;

        if (weapon.func_77973_b() instanceof SwordItem) {
            SwordItem sword = (SwordItem) weapon.func_77973_b();
            // Sword damage is divided by 8 and axe damage by 9. Enchanted items add 0.3 before the
            // clamp to 1.
            effectiveness = sword.func_200894_d() / 8.0f; // Normalize sword damage
        } else if (weapon.func_77973_b() instanceof AxeItem) {
            AxeItem axe = (AxeItem) weapon.func_77973_b();
            effectiveness = axe.func_234675_d_() / 9.0f;
        } else if (weapon.func_77973_b() instanceof BowItem || weapon.func_77973_b() instanceof CrossbowItem) {
            effectiveness = 0.7f; // Ranged weapons generally effective
        } else if (weapon.func_77973_b() instanceof TridentItem) {
            effectiveness = 0.8f;
        }

        // Apply enchantments bonus
        if (weapon.func_77948_v()) {
            effectiveness += 0.3f;
        }

        return Math.min(1.0f, effectiveness);
    }

    /**
     * Gets weapon durability percentage
     */
    private float getWeaponDurability(ItemStack weapon) {
        // Empty stacks and items that cannot be damaged count as fully intact.
        if (weapon.func_190926_b() || !weapon.func_77984_f()) return 1.0f;

        int maxDamage = weapon.func_77958_k();
        int currentDamage = weapon.func_77952_i();
        return maxDamage > 0 ? 1.0f - ((float) currentDamage / maxDamage) : 1.0f;
    }

    /**
     * Checks if weapon is ranged
     */
    private boolean isRangedWeapon(ItemStack item) {
        return item.func_77973_b() instanceof BowItem ||
                item.func_77973_b() instanceof CrossbowItem ||
                item.func_77973_b() instanceof TridentItem;
    }

    /**
     * Checks if weapon is melee
     */
    private boolean isMeleeWeapon(ItemStack item) {
        return item.func_77973_b() instanceof SwordItem ||
                item.func_77973_b() instanceof AxeItem;
    }

    /**
     * Checks if player has ammunition for ranged weapon
     */
    private boolean hasAmmo(PlayerEntity player, ItemStack weapon) {
        // Anything other than a bow or crossbow, including tridents and an empty hand, reports
        // true.
        if (!(weapon.func_77973_b() instanceof BowItem || weapon.func_77973_b() instanceof CrossbowItem)) {
            return true; // Non-ranged weapon always "has ammo"
        }

        // Check for arrows
        Set<Item> arrowTypes = new HashSet<>();
        arrowTypes.add(Items.field_151032_g);
        arrowTypes.add(Items.field_185166_h);
        arrowTypes.add(Items.field_185167_i);

        return player.field_71071_by.func_213902_a(arrowTypes);
    }

    /**
     * Calculates current damage per second
     */
    private float calculateDPS() {
        if (attacksMade == 0) return 0.0f;

        // Outside combat the divisor is fixed at 1 s, so the result equals the lifetime
        // totalDamageDealt. Example: 50 dealt over 20 s of combat gives 2.5, which becomes feature
        // 0.25.
        long combatDuration = inCombat ? (System.currentTimeMillis() - combatStartTime) : 1000;
        float durationSeconds = combatDuration / 1000.0f;

        return durationSeconds > 0 ? totalDamageDealt / durationSeconds : 0.0f;
    }

    /**
     * Gets average armor durability
     */
    private float getAverageArmorDurability(PlayerEntity player) {
        float totalDurability = 0.0f;
        int armorPieces = 0;

        // Averages only worn ArmorItem pieces. Items without durability count as 1, and no armor
        // yields 0.
        for (ItemStack armorPiece : player.func_184193_aE()) {
            if (!armorPiece.func_190926_b() && armorPiece.func_77973_b() instanceof ArmorItem) {
                if (armorPiece.func_77984_f()) {
                    int maxDamage = armorPiece.func_77958_k();
                    int currentDamage = armorPiece.func_77952_i();
                    totalDurability += maxDamage > 0 ? 1.0f - ((float) currentDamage / maxDamage) : 1.0f;
                } else {
                    totalDurability += 1.0f;
                }
                armorPieces++;
            }
        }

        return armorPieces > 0 ? totalDurability / armorPieces : 0.0f;
    }

    /**
     * Checks if player has shield
     */
    private boolean hasShield(PlayerEntity player) {
        return player.func_184614_ca().func_77973_b() instanceof ShieldItem ||
                player.func_184592_cb().func_77973_b() instanceof ShieldItem;
    }

    /**
     * Calculates average threat level
     */
    private float calculateAverageThreatLevel() {
        if (nearbyThreats.isEmpty()) return 0.0f;

        float total = 0.0f;
        for (ThreatInfo threat : nearbyThreats) {
            total += threat.threatLevel;
        }
        return total / nearbyThreats.size();
    }

    /**
     * Counts aggressive threats
     */
    private int countAggressiveThreats() {
        int count = 0;
        for (ThreatInfo threat : nearbyThreats) {
            if (threat.isAggressive) {
                count++;
            }
        }
        return count;
    }

    /**
     * Returns the expected feature count
     */
    public int getFeatureCount() {
        return 40;
    }

    /**
     * Gets list of current threats
     */
    public List<ThreatInfo> getCurrentThreats() {
        // Returns a copy, so callers cannot reorder or shorten the tracked list. The ThreatInfo
        // objects themselves are shared.
        return new ArrayList<>(nearbyThreats);
    }

    /**
     * Gets the most dangerous current threat
     */
    public ThreatInfo getHighestThreat() {
        // Null when nothing was found on the last pass.
        return nearbyThreats.isEmpty() ? null : nearbyThreats.get(0);
    }

    /**
     * Checks if currently in combat
     */
    public boolean isInCombat() {
        return inCombat;
    }

    /**
     * Returns recent damage events for analysis
     */
    public List<DamageEvent> getRecentDamage() {
        // Returns a copy of the list; the DamageEvent objects are shared.
        return new ArrayList<>(recentDamage);
    }

    /**
     * Records attack made for statistics
     */
    public void recordAttack(boolean hit) {
        attacksMade++;
        if (hit) {
            attacksHit++;
        }
    }

    /**
     * Records successful block
     */
    public void recordSuccessfulBlock() {
        blocksSuccessful++;
    }

    /**
     * Records damage dealt to enemy
     */
    public void recordDamageDealt(float damage) {
        totalDamageDealt += damage;
    }

    /**
     * Properly shuts down combat tracker
     */
    public void shutdown() {
        resetCombatState();
        ReinforceMC.LOGGER.info("CombatTracker shutdown complete");
    }

    /**
     * Represents a damage event for tracking
     */
    public static class DamageEvent {
        public float damage;
        public long timestamp;
        public Vector3d playerPosition;
        public Vector3d sourceDirection;

        @Override
        public String toString() {
            // sourceDirection must be non-null here. recordDamage always sets it, at minimum to
            // the zero vector.
            return String.format("DamageEvent{damage=%.1f, timestamp=%d, dir=(%.2f,%.2f,%.2f)}",
                    damage, timestamp, sourceDirection.field_72450_a, sourceDirection.field_72448_b, sourceDirection.field_72449_c);
        }
    }

    /**
     * Represents threat information for tracking
     */
    public static class ThreatInfo {
        public LivingEntity entity;
        public String entityType;
        public float relativeX, relativeY, relativeZ;
        public float distance;
        public float health;
        public float maxHealth;
        public boolean isHostile;
        public boolean isAggressive;
        public float attackRange;
        public float threatLevel; // 0.0 to 1.0

        @Override
        public String toString() {
            return String.format("ThreatInfo{type='%s', pos=(%.1f,%.1f,%.1f), dist=%.1f, threat=%.2f, aggressive=%s}",
                    entityType, relativeX, relativeY, relativeZ, distance, threatLevel, isAggressive);
        }
    }
}
