package ai.elvania.reinforcemc.input;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.BlockState;
import net.minecraft.block.Blocks;
import net.minecraft.client.Minecraft;
import net.minecraft.entity.player.PlayerEntity;
import net.minecraft.util.math.BlockPos;
import net.minecraft.world.World;

/**
 * Tracks blocks in the player's environment for situational awareness
 */
public class BlockEnvironmentTracker {
    
    // Categories of blocks we care about
    public enum BlockCategory {
        /**
         * The declaration order sets the feature slot order in getEnvironmentFeatures(). Adding,
         * removing or reordering a constant shifts every index and changes the feature count.
         */
        ORES, DANGERS, RESOURCES, OBSTACLES, STRUCTURES
    }
    
    private final Minecraft minecraft;
    private final Map<BlockCategory, List<BlockInfo>> categorizedBlocks;
    private long lastUpdateTime = 0;
    
    // Configuration
    private static final int SCAN_RADIUS = 16; // Default scan radius in blocks along each axis
    private static final int MAX_BLOCKS_PER_TYPE = 5; // Maximum blocks kept per category
    /**
     * The interval is measured against wall-clock time, so moving the system clock can delay or
     * hasten the next scan.
     */
    private static final long UPDATE_INTERVAL = 200; // 200ms between updates (5 Hz)
    
    // Configurable settings
    private int scanRadius = SCAN_RADIUS;
    private boolean trackOres = true;
    private boolean trackDangers = true;
    private boolean trackResources = true;
    private boolean trackObstacles = true;
    private boolean trackStructures = true;
    
    public static class BlockInfo {
        public Block block;
        public String blockName;
        public BlockPos position;
        public int relativeX, relativeY, relativeZ; // Relative to player
        public float distance;
        public BlockCategory category;
        
        @Override
        public String toString() {
            return String.format("BlockInfo{block=%s, category=%s, pos=(%d,%d,%d), dist=%.1f}", 
                blockName, category, relativeX, relativeY, relativeZ, distance);
        }
    }
    
    public BlockEnvironmentTracker() {
        this.minecraft = Minecraft.func_71410_x();
        // Every category gets a list here, and lists are only ever cleared, so get() never returns
        // null for any category.
        this.categorizedBlocks = new EnumMap<>(BlockCategory.class);
        
        // Initialize empty lists for each category
        for (BlockCategory category : BlockCategory.values()) {
            categorizedBlocks.put(category, new ArrayList<>());
        }
    }
    
    /**
     * Update block environment data
     */
    public void update() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastUpdateTime < UPDATE_INTERVAL) {
            return;
        }
        
        try {
            PlayerEntity player = minecraft.field_71439_g;
            World world = minecraft.field_71441_e;
            
            // With no player or world, the lists are emptied so the features read as "nothing
            // nearby" instead of holding data from the last scan.
            if (player == null || world == null) {
                clearAllBlocks();
                return;
            }
            
            BlockPos playerPos = player.func_233580_cy_();
            // Clearing happens only after both references are confirmed non-null.
            clearAllBlocks();
            
            // Scan surrounding area
            for (int dx = -scanRadius; dx <= scanRadius; dx++) {
                for (int dy = -scanRadius; dy <= scanRadius; dy++) {
                    // Each category keeps its five closest matches: once its list is full, a
                    // closer match replaces the farthest one kept. At radius 16 this loop reads
                    // 33³ = 35,937 block states per update; at the maximum radius of 32 it reads
                    // 65³ = 274,625.
                    for (int dz = -scanRadius; dz <= scanRadius; dz++) {
                        BlockPos pos = playerPos.func_177982_a(dx, dy, dz);
                        BlockState blockState = world.func_180495_p(pos);
                        Block block = blockState.func_177230_c();
                        
                        // Categorize block and check if we should track this category
                        BlockCategory category = categorizeBlock(block);
                        if (category != null && shouldTrackCategory(category)) {
                            List<BlockInfo> categoryList = categorizedBlocks.get(category);
                            
                            // Keep the MAX_BLOCKS_PER_TYPE closest blocks per category
                            float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
                            if (categoryList.size() < MAX_BLOCKS_PER_TYPE
                                    || distance < categoryList.get(MAX_BLOCKS_PER_TYPE - 1).distance) {
                                BlockInfo info = new BlockInfo();
                                info.block = block;
                                info.blockName = block.getRegistryName().toString();
                                info.position = pos;
                                info.relativeX = dx;
                                info.relativeY = dy;
                                info.relativeZ = dz;
                                // This is the Euclidean distance from the player's block position,
                                // not from the player's exact coordinates.
                                info.distance = distance;
                                info.category = category;
                                
                                categoryList.add(info);
                                // Closest first, so the farthest kept block is always the last one
                                categoryList.sort((a, b) -> Float.compare(a.distance, b.distance));
                                if (categoryList.size() > MAX_BLOCKS_PER_TYPE) {
                                    categoryList.remove(MAX_BLOCKS_PER_TYPE);
                                }
                            }
                        }
                    }
                }
            }
            
            // The timestamp is set only after a full scan. The null-world path and the exception
            // path leave it unchanged, so the next call scans again instead of waiting 200 ms.
            lastUpdateTime = currentTime;
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error updating block environment tracker: ", e);
            // After a failed scan the lists may be partly filled, so they are cleared to avoid
            // mixing in incomplete data.
            clearAllBlocks();
        }
    }
    
    /**
     * Categorize a block based on its type
     */
    private BlockCategory categorizeBlock(Block block) {
        // Check against each category's block set
        if (ORES.contains(block)) {
            return BlockCategory.ORES;
        } else if (DANGERS.contains(block)) {
            return BlockCategory.DANGERS;
        } else if (RESOURCES.contains(block)) {
            return BlockCategory.RESOURCES;
        } else if (OBSTACLES.contains(block)) {
            return BlockCategory.OBSTACLES;
        } else if (STRUCTURES.contains(block)) {
            return BlockCategory.STRUCTURES;
        }
        
        return null; // Not a tracked block type
    }
    
    /**
     * Check if we should track blocks of this category
     */
    private boolean shouldTrackCategory(BlockCategory category) {
        switch (category) {
            case ORES: return trackOres;
            case DANGERS: return trackDangers;
            case RESOURCES: return trackResources;
            case OBSTACLES: return trackObstacles;
            case STRUCTURES: return trackStructures;
            default: return false;
        }
    }
    
    /**
     * Clear all block lists
     */
    private void clearAllBlocks() {
        for (List<BlockInfo> categoryList : categorizedBlocks.values()) {
            categoryList.clear();
        }
    }
    
    /**
     * Extract environment features for ML input
     * Returns array of normalized features representing the block environment
     */
    public float[] getEnvironmentFeatures() {
        // Features: 5 categories × (closest_exists + distance + x_rel + y_rel + z_rel + count) + 8 derived features
        float[] features = new float[38]; // 30 base + 8 derived
        int idx = 0;
        
        // Basic features for each category (6 features each)
        for (BlockCategory category : BlockCategory.values()) {
            List<BlockInfo> blocks = categorizedBlocks.get(category);
            
            // Does this category have any blocks nearby?
            features[idx++] = blocks.isEmpty() ? 0f : 1f;
            
            if (!blocks.isEmpty()) {
                BlockInfo closest = blocks.get(0);
                
                // Distance (normalized by scan radius)
                features[idx++] = Math.min(1f, closest.distance / scanRadius);
                
                // Relative position (normalized by scan radius)
                features[idx++] = Math.max(-1f, Math.min(1f, (float) closest.relativeX / scanRadius));
                features[idx++] = Math.max(-1f, Math.min(1f, (float) closest.relativeY / scanRadius));
                features[idx++] = Math.max(-1f, Math.min(1f, (float) closest.relativeZ / scanRadius));
                
                // Count of blocks in this category (normalized)
                features[idx++] = Math.min(1f, blocks.size() / (float) MAX_BLOCKS_PER_TYPE);
            } else {
                // No blocks of this type - fill with defaults
                features[idx++] = 1f;  // Large distance
                features[idx++] = 0f;  // Center x
                features[idx++] = 0f;  // Center y
                features[idx++] = 0f;  // Center z
                features[idx++] = 0f;  // Zero count
            }
        }
        
        // Derived high-level features (8 additional features)
        features[idx++] = calculateDangerLevel();           // 0.0=safe, 1.0=very dangerous
        features[idx++] = calculateResourceAvailability();  // 0.0=poor, 1.0=rich
        features[idx++] = calculateMiningPotential();       // 0.0=nothing valuable, 1.0=rich ore deposits
        features[idx++] = calculateMovementDifficulty();    // 0.0=easy movement, 1.0=difficult terrain
        features[idx++] = calculateStructureProximity();    // 0.0=wilderness, 1.0=in structure
        features[idx++] = calculateEnvironmentDiversity();  // 0.0=monotonous, 1.0=diverse
        features[idx++] = calculateVerticalSafety();        // 0.0=above/below dangers, 1.0=spatial separation
        features[idx++] = calculateOverallEnvironmentScore(); // Combined environment quality
        
        return features;
    }
    
    private float calculateDangerLevel() {
        List<BlockInfo> dangers = categorizedBlocks.get(BlockCategory.DANGERS);
        if (dangers.isEmpty()) return 0f;
        
        float dangerScore = 0f;
        for (BlockInfo danger : dangers) {
            // Closer dangers = higher score
            // Cube corners lie past scanRadius; those dangers add nothing
            float proximity = Math.max(0f, 1f - (danger.distance / scanRadius));
            // Each danger adds at most 0.2, so five dangers at distance 0 reach the 1.0 cap.
            dangerScore += proximity * 0.2f; // Each nearby danger adds to score
        }
        
        return Math.min(1f, dangerScore);
    }
    
    private float calculateResourceAvailability() {
        List<BlockInfo> resources = categorizedBlocks.get(BlockCategory.RESOURCES);
        if (resources.isEmpty()) return 0f;
        
        // Each tracked resource adds 0.2, and five or more give 1.0.
        return Math.min(1f, resources.size() / (float) MAX_BLOCKS_PER_TYPE);
    }
    
    private float calculateMiningPotential() {
        List<BlockInfo> ores = categorizedBlocks.get(BlockCategory.ORES);
        if (ores.isEmpty()) return 0f;
        
        float miningScore = 0f;
        for (BlockInfo ore : ores) {
            float oreValue = getOreValue(ore.block);
            float proximity = Math.max(0f, 1f - (ore.distance / scanRadius));
            // With at most five ores, each worth at most 1.0, the sum peaks at 5 × 1.0 × 0.1 =
            // 0.5, so this term never reaches 1.
            miningScore += oreValue * proximity * 0.1f;
        }
        
        return Math.min(1f, miningScore);
    }
    
    private float getOreValue(Block ore) {
        // Higher values = more valuable ores
        if (ore == Blocks.field_150482_ag) return 1.0f;
        if (ore == Blocks.field_150412_bA) return 0.9f;
        if (ore == Blocks.field_235398_nh_) return 1.0f;
        if (ore == Blocks.field_150352_o) return 0.7f;
        if (ore == Blocks.field_235334_I_) return 0.7f;
        if (ore == Blocks.field_150366_p) return 0.6f;
        if (ore == Blocks.field_150369_x) return 0.5f;
        if (ore == Blocks.field_150450_ax) return 0.4f;
        if (ore == Blocks.field_150365_q) return 0.3f;
        if (ore == Blocks.field_196766_fg) return 0.4f;
        // This applies only to a block outside the cases above. Every member of ORES is listed
        // there.
        return 0.2f; // Default for unknown ores
    }
    
    private float calculateMovementDifficulty() {
        List<BlockInfo> obstacles = categorizedBlocks.get(BlockCategory.OBSTACLES);
        if (obstacles.isEmpty()) return 0f;
        
        // Count obstacles in close proximity (within 3 blocks)
        int nearObstacles = 0;
        for (BlockInfo obstacle : obstacles) {
            if (obstacle.distance <= 3.0f) {
                nearObstacles++;
            }
        }
        
        // The list holds at most five obstacles, so this value never exceeds 5/10 = 0.5.
        return Math.min(1f, nearObstacles / 10.0f); // 10+ nearby obstacles = very difficult
    }
    
    private float calculateStructureProximity() {
        List<BlockInfo> structures = categorizedBlocks.get(BlockCategory.STRUCTURES);
        if (structures.isEmpty()) return 0f;
        
        BlockInfo closest = structures.get(0);
        // A closest structure past scanRadius (in a cube corner) gives 0.
        return Math.max(0f, 1f - (closest.distance / scanRadius)); // Closer structures = higher score
    }
    
    private float calculateEnvironmentDiversity() {
        int activeCategories = 0;
        for (List<BlockInfo> categoryBlocks : categorizedBlocks.values()) {
            if (!categoryBlocks.isEmpty()) {
                activeCategories++;
            }
        }
        
        // Five categories give steps of 0.2 from 0 (none present) to 1 (all present).
        return (float) activeCategories / BlockCategory.values().length;
    }
    
    private float calculateVerticalSafety() {
        List<BlockInfo> dangers = categorizedBlocks.get(BlockCategory.DANGERS);
        
        for (BlockInfo danger : dangers) {
            // Any danger directly above or below the player (within jumping/falling range)
            if (Math.abs(danger.relativeX) <= 1 && Math.abs(danger.relativeZ) <= 1 && 
                Math.abs(danger.relativeY) <= 2) {
                return 0f; // Dangers directly above/below = very unsafe
            }
        }
        
        return 1f; // No vertical dangers = safe
    }
    
    private float calculateOverallEnvironmentScore() {
        // Positive factors (things we want)
        float score = 0f;
        score += calculateResourceAvailability() * 0.3f;     // Resources are good
        score += calculateMiningPotential() * 0.25f;         // Valuable ores are very good
        score += calculateStructureProximity() * 0.2f;       // Structures are good
        score += calculateEnvironmentDiversity() * 0.15f;    // Diversity provides opportunities
        
        // Negative factors (things we want to avoid)
        score -= calculateDangerLevel() * 0.4f;              // Dangers are bad (higher weight)
        score -= calculateMovementDifficulty() * 0.2f;       // Obstacles are bad
        
        // The positive weights add up to at most 0.9, and danger and obstacles subtract from that.
        // The result is clamped to [0, 1].
        return Math.max(0f, Math.min(1f, score));
    }
    
    /**
     * Get the total number of environment features
     */
    public int getFeatureCount() {
        // 30 position features + 8 derived features = 38 total
        return (5 * 6) + 8; // 5 block categories × 6 features each + 8 derived features
    }
    
    /**
     * Get blocks of a specific category
     */
    public List<BlockInfo> getBlocksOfCategory(BlockCategory category) {
        // The list itself is a copy, but the BlockInfo elements are the same mutable objects held
        // by the tracker.
        return new ArrayList<>(categorizedBlocks.get(category));
    }
    
    /**
     * Get closest block of a specific category
     */
    public BlockInfo getClosestBlockOfCategory(BlockCategory category) {
        List<BlockInfo> blocks = categorizedBlocks.get(category);
        // Returns null when the category is empty, including when it is not tracked or before the
        // first scan.
        return blocks.isEmpty() ? null : blocks.get(0);
    }
    
    /**
     * Check if there are any dangerous blocks within a certain distance
     */
    public boolean hasDangersNearby(float distance) {
        List<BlockInfo> dangers = categorizedBlocks.get(BlockCategory.DANGERS);
        for (BlockInfo danger : dangers) {
            // The comparison is inclusive, so a danger exactly at the given distance counts.
            if (danger.distance <= distance) {
                return true;
            }
        }
        return false;
    }
    
    public void setScanRadius(int radius) {
        // The radius is clamped to 5..32. The new value applies to normalisation at once, while
        // the stored blocks keep their old offsets until the next scan.
        this.scanRadius = Math.max(5, Math.min(32, radius));
    }
    
    public void setTrackOres(boolean track) {
        this.trackOres = track;
    }
    
    public void setTrackDangers(boolean track) {
        this.trackDangers = track;
    }
    
    public void setTrackResources(boolean track) {
        this.trackResources = track;
    }
    
    public void setTrackObstacles(boolean track) {
        this.trackObstacles = track;
    }
    
    public void setTrackStructures(boolean track) {
        this.trackStructures = track;
    }
    
    public int getScanRadius() { return scanRadius; }
    public boolean isTrackOres() { return trackOres; }
    public boolean isTrackDangers() { return trackDangers; }
    public boolean isTrackResources() { return trackResources; }
    public boolean isTrackObstacles() { return trackObstacles; }
    public boolean isTrackStructures() { return trackStructures; }
    
    /**
     * Shutdown the tracker and clean up resources
     */
    public void shutdown() {
        clearAllBlocks();
        ReinforceMC.LOGGER.info("BlockEnvironmentTracker shutdown complete");
    }
    
    // Block category definitions using direct Block references
    private static final Set<Block> ORES = new HashSet<>(Arrays.asList(
            Blocks.field_150365_q,
            Blocks.field_150366_p,
            Blocks.field_150352_o,
            Blocks.field_150482_ag,
            Blocks.field_150450_ax,
            Blocks.field_150369_x,
            Blocks.field_150412_bA,
            Blocks.field_196766_fg,
            Blocks.field_235398_nh_,
            Blocks.field_235334_I_
    ));

    private static final Set<Block> DANGERS = new HashSet<>(Arrays.asList(
            Blocks.field_150353_l,
            Blocks.field_150480_ab,
            Blocks.field_196814_hQ,
            Blocks.field_150434_aF,
            Blocks.field_222434_lW,
            Blocks.field_222388_bz,
            Blocks.field_235335_bO_
    ));

    private static final Set<Block> RESOURCES = new HashSet<>(Arrays.asList(
            Blocks.field_196617_K,
            Blocks.field_196619_M,
            Blocks.field_196618_L,
            Blocks.field_196620_N,
            Blocks.field_196621_O,
            Blocks.field_196623_P,
            Blocks.field_235377_mq_,
            Blocks.field_235368_mh_,
            Blocks.field_150355_j,
            Blocks.field_150464_aj,
            Blocks.field_150459_bM,
            Blocks.field_150469_bN,
            Blocks.field_196608_cF,
            Blocks.field_150423_aK,
            Blocks.field_150440_ba,
            Blocks.field_150375_by,
            Blocks.field_222405_kQ,
            Blocks.field_203215_jy
    ));

    private static final Set<Block> OBSTACLES = new HashSet<>(Arrays.asList(
            Blocks.field_150348_b,
            Blocks.field_150347_e,
            Blocks.field_150357_h,
            Blocks.field_150343_Z,
            Blocks.field_196650_c,
            Blocks.field_196654_e,
            Blocks.field_196656_g,
            Blocks.field_150424_aL,
            Blocks.field_235406_np_,
            Blocks.field_235337_cO_,
            Blocks.field_150377_bs
    ));

    private static final Set<Block> STRUCTURES = new HashSet<>(Arrays.asList(
            Blocks.field_150486_ae,
            Blocks.field_150447_bR,
            Blocks.field_150477_bB,
            Blocks.field_222422_lK,
            Blocks.field_150460_al,
            Blocks.field_150462_ai,
            Blocks.field_150467_bQ,
            Blocks.field_150381_bn,
            Blocks.field_150382_bo,
            Blocks.field_150461_bJ,
            Blocks.field_150474_ac,
            Blocks.field_150378_br,
            Blocks.field_150427_aO,
            Blocks.field_222431_lT,
            Blocks.field_222428_lQ
    ));
    
}
