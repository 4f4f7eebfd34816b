/*
 * Stores agent transitions in a fixed-capacity ring buffer and returns them for training in one of
 * three ways: drawn uniformly, drawn with weight on large-magnitude rewards, or taken
 * newest-first. addExperience writes at currentIndex and advances it modulo the capacity,
 * overwriting the oldest entry once bufferFull is set. Running reward statistics accumulate
 * alongside the stored entries. The samplers and lookups map a logical position 0..currentSize-1
 * to a slot so that position 0 is the oldest stored entry. Public methods that read or change
 * mutable state are synchronized on the buffer, and both samplers return null until at least 16
 * entries are stored.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ExperienceBuffer {
    private static final int DEFAULT_BUFFER_SIZE = 5000;
    /**
     * Below this count both samplers return null and canTrain is false; it is also the smallest
     * capacity the constructor accepts.
     */
    private static final int MIN_BUFFER_SIZE_FOR_TRAINING = 16;
    
    /**
     * Slots stay null until first written, and again after clear.
     */
    private final Experience[] buffer;
    private final int bufferSize;
    /**
     * Next slot to write; once the buffer is full it is also the slot holding the oldest entry.
     */
    private int currentIndex = 0;
    /**
     * Number of stored entries, capped at bufferSize.
     */
    private int currentSize = 0;
    private boolean bufferFull = false;
    
    private final Random random;
    
    // Statistics
    private long totalExperiences = 0;
    /**
     * Lifetime totals that include experiences already overwritten; only clear resets them.
     */
    private float totalReward = 0.0f;
    private int positiveRewards = 0;
    private int negativeRewards = 0;
    
    public static class Experience {
        public final float[] state;
        public final int action;
        public final float reward;
        public final float[] nextState;
        public final boolean done;
        public final long timestamp;
        
        public Experience(float[] state, int action, float reward, float[] nextState, boolean done) {
            // Cloning copies the primitive arrays, so later changes the caller makes to its own
            // arrays do not alter the stored experience; a null nextState stays null.
            this.state = state.clone();
            this.action = action;
            this.reward = reward;
            this.nextState = nextState != null ? nextState.clone() : null;
            this.done = done;
            this.timestamp = System.currentTimeMillis();
        }
        
        @Override
        public String toString() {
            return String.format("Experience{action=%d, reward=%.3f, done=%s}", 
                action, reward, done);
        }
    }
    
    public ExperienceBuffer() {
        this(DEFAULT_BUFFER_SIZE);
    }
    
    public ExperienceBuffer(int bufferSize) {
        // Requests below the minimum are raised, so new ExperienceBuffer(4) holds 16 entries and
        // can still reach the training threshold.
        this.bufferSize = Math.max(bufferSize, MIN_BUFFER_SIZE_FOR_TRAINING);
        this.buffer = new Experience[this.bufferSize];
        this.random = new Random();
        
        ReinforceMC.LOGGER.info("ExperienceBuffer initialized with size: {}", this.bufferSize);
    }
    
    public synchronized void addExperience(float[] state, int action, float reward, float[] nextState, boolean done) {
        if (state == null) {
            ReinforceMC.LOGGER.warn("Attempted to add experience with null state");
            return;
        }
        
        Experience experience = new Experience(state, action, reward, nextState, done);
        buffer[currentIndex] = experience;
        
        // With a capacity of 16, writing slot 15 wraps the index back to 0.
        currentIndex = (currentIndex + 1) % bufferSize;
        
        // Once full, currentSize stays at bufferSize and each new entry replaces the oldest one.
        if (!bufferFull) {
            currentSize++;
            if (currentSize >= bufferSize) {
                bufferFull = true;
            }
        }
        
        // Update statistics
        totalExperiences++;
        totalReward += reward;
        
        // A reward of exactly zero counts as neither positive nor negative.
        if (reward > 0) {
            positiveRewards++;
        } else if (reward < 0) {
            negativeRewards++;
        }
        
        // Log significant experiences
        if (Math.abs(reward) > 0.1f) {
            ReinforceMC.LOGGER.debug("Significant experience added: {}", experience);
        }
    }
    
    public synchronized List<Experience> sampleBatch(int batchSize) {
        if (currentSize < MIN_BUFFER_SIZE_FOR_TRAINING) {
            return null;
        }
        
        int actualBatchSize = Math.min(batchSize, currentSize);
        List<Experience> batch = new ArrayList<>(actualBatchSize);
        
        // Draws without replacement by retrying until it hits an unused index; because
        // actualBatchSize never exceeds currentSize, an unused index always remains, though
        // retries grow as the batch nears currentSize.
        boolean[] sampled = new boolean[currentSize];
        
        for (int i = 0; i < actualBatchSize; i++) {
            int index;
            do {
                index = random.nextInt(currentSize);
            } while (sampled[index]);
            
            sampled[index] = true;
            
            // Example with capacity 16, full, currentIndex 5: logical 0 maps to slot 5 (oldest),
            // logical 10 to slot 15, logical 11 to slot 0.
            int bufferIndex = bufferFull ? (currentIndex + index) % bufferSize : index;
            batch.add(buffer[bufferIndex]);
        }
        
        return batch;
    }
    
    public synchronized List<Experience> samplePrioritizedBatch(int batchSize) {
        // Capture currentSize at method start
        final int currentSizeSnapshot = currentSize;
        if (currentSizeSnapshot < MIN_BUFFER_SIZE_FOR_TRAINING) {
            return null;
        }
        
        int actualBatchSize = Math.min(batchSize, currentSizeSnapshot);
        
        // Refuse an empty or negative batch size
        if (actualBatchSize <= 0) {
            ReinforceMC.LOGGER.warn("RACE CONDITION PREVENTED: actualBatchSize={}, returning null to prevent batch_size=0", actualBatchSize);
            return null;
        }
        
        List<Experience> batch = new ArrayList<>(actualBatchSize);
        
        // Calculate priorities based on absolute reward
        float[] priorities = new float[currentSize];
        float totalPriority = 0.0f;
        
        for (int i = 0; i < currentSize; i++) {
            int bufferIndex = bufferFull ? (currentIndex + i) % bufferSize : i;
            Experience exp = buffer[bufferIndex];
            
            // Priority based on absolute reward + small epsilon for stability
            priorities[i] = Math.abs(exp.reward) + 0.01f;
            totalPriority += priorities[i];
        }
        
        // Normalize priorities
        for (int i = 0; i < currentSize; i++) {
            // Normalizing leaves relative odds unchanged, and selectWeightedRandom re-sums the
            // remaining weights on each call anyway.
            priorities[i] /= totalPriority;
        }
        
        boolean[] sampled = new boolean[currentSize];
        
        for (int i = 0; i < actualBatchSize; i++) {
            // Each draw excludes indices already picked, so the batch has no duplicates and the
            // remaining weights are rescaled for every draw.
            int index = selectWeightedRandom(priorities, sampled);
            sampled[index] = true;
            
            int bufferIndex = bufferFull ? (currentIndex + index) % bufferSize : index;
            batch.add(buffer[bufferIndex]);
        }
        
        return batch;
    }
    
    /**
     * Roulette-wheel selection over the entries not yet sampled: sums their weights, then walks
     * the cumulative sum until it reaches a random point.
     */
    private int selectWeightedRandom(float[] priorities, boolean[] sampled) {
        float totalWeight = 0.0f;
        for (int i = 0; i < priorities.length; i++) {
            if (!sampled[i]) {
                totalWeight += priorities[i];
            }
        }
        
        // The random point lies in [0, totalWeight), so the first unsampled index whose running
        // sum reaches it is chosen.
        float randomValue = random.nextFloat() * totalWeight;
        float currentWeight = 0.0f;
        
        for (int i = 0; i < priorities.length; i++) {
            if (!sampled[i]) {
                currentWeight += priorities[i];
                if (currentWeight >= randomValue) {
                    return i;
                }
            }
        }
        
        // Fallback: return first unsampled index
        for (int i = 0; i < priorities.length; i++) {
            if (!sampled[i]) {
                return i;
            }
        }
        
        return 0; // Should never happen
    }
    
    public synchronized List<Experience> getRecentExperiences(int count) {
        if (currentSize == 0) {
            return new ArrayList<>();
        }
        
        int actualCount = Math.min(count, currentSize);
        List<Experience> recent = new ArrayList<>(actualCount);
        
        for (int i = 0; i < actualCount; i++) {
            // Walks backwards from the newest entry; with currentIndex 0 and capacity 5000 it
            // reads slots 4999, 4998 and so on.
            int index = (currentIndex - 1 - i + bufferSize) % bufferSize;
            if (buffer[index] != null) {
                recent.add(buffer[index]);
            }
        }
        
        return recent;
    }
    
    public synchronized void clear() {
        // Nulling every slot drops references to the old experiences, not just the counters.
        for (int i = 0; i < bufferSize; i++) {
            buffer[i] = null;
        }
        
        currentIndex = 0;
        currentSize = 0;
        bufferFull = false;
        
        // Reset statistics after clear
        totalExperiences = 0;
        totalReward = 0.0f;
        positiveRewards = 0;
        negativeRewards = 0;
        
        ReinforceMC.LOGGER.info("ExperienceBuffer cleared");
    }
    
    public synchronized boolean canTrain() {
        return currentSize >= MIN_BUFFER_SIZE_FOR_TRAINING;
    }
    
    public synchronized BufferStats getStats() {
        BufferStats stats = new BufferStats();
        stats.bufferSize = bufferSize;
        stats.currentSize = currentSize;
        stats.totalExperiences = totalExperiences;
        // Averages over every experience ever added, not only those still stored.
        stats.averageReward = totalExperiences > 0 ? totalReward / totalExperiences : 0.0f;
        stats.positiveRewards = positiveRewards;
        stats.negativeRewards = negativeRewards;
        // Fraction from 0 to 1; toString multiplies it by 100 to show a percentage.
        stats.utilization = (float) currentSize / bufferSize;
        
        return stats;
    }
    
    /**
     * Mean reward of the newest recentCount entries, read in the same backward order as
     * getRecentExperiences.
     */
    public synchronized float getRecentRewardTrend(int recentCount) {
        if (currentSize == 0) {
            return 0.0f;
        }
        
        int actualCount = Math.min(recentCount, currentSize);
        float totalRecentReward = 0.0f;
        
        for (int i = 0; i < actualCount; i++) {
            int index = (currentIndex - 1 - i + bufferSize) % bufferSize;
            if (buffer[index] != null) {
                totalRecentReward += buffer[index].reward;
            }
        }
        
        // A count of zero or less leaves actualCount at or below zero and yields 0.
        return actualCount > 0 ? totalRecentReward / actualCount : 0.0f;
    }
    
    // Synchronized getter methods for thread safety
    public synchronized int getCurrentSize() {
        return currentSize;
    }
    
    
    public int getBufferSize() {
        return bufferSize;
    }
    
    public synchronized boolean isFull() {
        return bufferFull;
    }
    
    /**
     * Plain snapshot filled in under the buffer's lock by getStats; later buffer changes do not
     * update it.
     */
    public static class BufferStats {
        public int bufferSize;
        public int currentSize;
        public long totalExperiences;
        public float averageReward;
        public int positiveRewards;
        public int negativeRewards;
        public float utilization;
        
        @Override
        public String toString() {
            return String.format("BufferStats{size=%d/%d (%.1f%%), total=%d, avgReward=%.3f, pos/neg=%d/%d}", 
                currentSize, bufferSize, utilization * 100, totalExperiences, averageReward, positiveRewards, negativeRewards);
        }
    }
}
