package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.ActionExecutor;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.reward.RewardCalculator;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;

/**
 * Manages episode state, rewards, and training statistics
 * Reads its thresholds from TrainingConfiguration
 */
public class RLEpisodeManager {
    
    // Episode state tracking
    private final AtomicReference<float[]> previousState = new AtomicReference<>(null);
    private final AtomicInteger lastAction = new AtomicInteger(-1);
    private final AtomicReference<Float> lastReward = new AtomicReference<>(0f);
    private final AtomicInteger stepCount = new AtomicInteger(0);
    private final AtomicBoolean episodeStarted = new AtomicBoolean(false);
    private final AtomicInteger episodeSteps = new AtomicInteger(0);
    
    // Training statistics
    private final AtomicLong totalSteps = new AtomicLong(0);
    private final AtomicReference<Float> totalReward = new AtomicReference<>(0f);
    private final AtomicLong sessionStartTime = new AtomicLong(0);
    
    // Dependencies
    private final ActionExecutor actionExecutor;
    private final RewardCalculator rewardCalculator;
    
    // Action tracking for diversity monitoring
    private final Map<String, Integer> actionUsageStats = new HashMap<>();
    private final Random diversityRandom = new Random();
    private final AtomicInteger statsLogCounter = new AtomicInteger(0);
    
    // Configuration reference for runtime parameter tuning
    private final TrainingConfiguration config;
    
    public RLEpisodeManager(ActionExecutor actionExecutor, RewardCalculator rewardCalculator) {
        this.actionExecutor = actionExecutor;
        this.rewardCalculator = rewardCalculator;
        this.config = TrainingConfiguration.getInstance();
        
        // Validate configuration on startup
        ReinforceMC.LOGGER.info("RLEpisodeManager initializing - validating training configuration...");
        config.validateAndRepairConfiguration();
        
        // Register for configuration changes
        config.addChangeListener(newConfig -> {
            // Thresholds and episode length are read from config on every call, so a change
            // applies on the next call with nothing to refresh here.
            ReinforceMC.LOGGER.info("RLEpisodeManager synchronized with updated training configuration: {}", 
                                  newConfig.getConfigurationSummary());
            // Thresholds are accessed dynamically from config, so no cached values to update
        });
        
        ReinforceMC.LOGGER.info("RLEpisodeManager initialized with centralized training configuration and hot-reload support");
    }
    
    /**
     * Calculate action intensity from action probabilities
     * Adds a small random bonus to the probability before comparing it with the configured thresholds
     */
    public float getActionIntensity(int selectedAction, float[] actionProbabilities) {
        // Any index outside the probability array, including negative ones, yields zero intensity.
        if (selectedAction < 0 || selectedAction >= actionProbabilities.length) {
            return 0.0f;
        }
        
        String actionName = actionExecutor.getActionName(selectedAction);
        float rawProbability = actionProbabilities[selectedAction];
        
        // Add diversity bonus to encourage action variety
        float diversityBonus = diversityRandom.nextFloat() * 0.1f; // Small random boost
        // The bonus lies in [0, 0.1), so the same raw probability can land on either side of a
        // threshold from one call to the next. Clamping to 1.0 means a threshold of 1.0 or more is
        // never passed, so the divisions by (1 - threshold) below only run with a positive
        // divisor.
        float adjustedProbability = Math.min(1.0f, rawProbability + diversityBonus);
        
        // The category is chosen by action name. logActionDiversityStats uses the same LOOK_ / LMB
        // / RMB split, so the two must change together.
        if (actionName.startsWith("LOOK_")) {
            // Configurable camera threshold
            float cameraThreshold = config.getCameraActionThreshold();
            if (adjustedProbability > cameraThreshold) {
                // For example, an adjusted value of 0.4 gives 0.64, and any value of 0.625 or more
                // hits the 1.0 cap.
                float intensity = Math.max(0.05f, adjustedProbability * 1.6f); // Boost camera intensity
                return Math.min(1.0f, intensity);
            } else {
                return 0.0f;
            }
        } else if (actionName.equals("LMB") || actionName.equals("RMB")) {
            // Configurable mouse button threshold
            float mouseThreshold = config.getMouseActionThreshold();
            // This maps (threshold, 1.0] linearly onto (0.6, 1.0]. For example, with a threshold
            // of 0.5, an adjusted value of 0.75 gives 0.6 + 0.25 * 0.8 = 0.8. The key branch below
            // uses the same formula.
            if (adjustedProbability > mouseThreshold) {
                // Proportional intensity for mouse buttons
                float scaledIntensity = 0.6f + (adjustedProbability - mouseThreshold) * (0.4f / (1.0f - mouseThreshold));
                return Math.min(1.0f, scaledIntensity);
            } else {
                return 0.0f;
            }
        } else {
            // Configurable key action threshold
            float keyThreshold = config.getKeyActionThreshold();
            if (adjustedProbability > keyThreshold) {
                // Proportional intensity for keys
                float scaledIntensity = 0.6f + (adjustedProbability - keyThreshold) * (0.4f / (1.0f - keyThreshold));
                return Math.min(1.0f, scaledIntensity);
            } else {
                return 0.0f;
            }
        }
    }
    
    /**
     * Track action usage for diversity monitoring
     */
    private void updateActionStats(String actionName) {
        // The map is a plain HashMap shared with the log, copy and clear paths, so every access
        // locks on the map itself.
        synchronized (actionUsageStats) {
            actionUsageStats.put(actionName, 
                actionUsageStats.getOrDefault(actionName, 0) + 1);
        }
        
        // Log action diversity stats periodically
        if (statsLogCounter.incrementAndGet() % 100 == 0) {
            // The counter is incremented outside the lock, and every 100th recorded action
            // triggers a summary.
            logActionDiversityStats();
        }
    }
    
    /**
     * Log action diversity statistics for monitoring
     */
    public void logActionDiversityStats() {
        synchronized (actionUsageStats) {
            if (actionUsageStats.isEmpty()) {
                return;
            }
            
            int totalActions = actionUsageStats.values().stream().mapToInt(Integer::intValue).sum();
            // This guards the percentage divisions below against a zero total.
            if (totalActions == 0) {
                return;
            }
            
            int lookActions = 0;
            int keyActions = 0;
            int mouseActions = 0;
            
            for (Map.Entry<String, Integer> entry : actionUsageStats.entrySet()) {
                String action = entry.getKey();
                int count = entry.getValue();
                
                if (action.startsWith("LOOK_")) {
                    lookActions += count;
                } else if (action.equals("LMB") || action.equals("RMB")) {
                    mouseActions += count;
                } else {
                    keyActions += count;
                }
            }
            
            float lookPercent = (lookActions * 100.0f) / totalActions;
            float keyPercent = (keyActions * 100.0f) / totalActions;
            float mousePercent = (mouseActions * 100.0f) / totalActions;
            
            ReinforceMC.LOGGER.info("Action Diversity Stats - Look: {}%, Keys: {}%, Mouse: {}% (Total: {})", 
                lookPercent, keyPercent, mousePercent, totalActions);
            
            // Warn about severe imbalances
            if (lookPercent > 70.0f) {
                ReinforceMC.LOGGER.warn("Action imbalance detected: Camera movement dominates ({}%)", lookPercent);
            } else if (lookPercent < 10.0f) {
                ReinforceMC.LOGGER.warn("Action imbalance detected: Too little camera movement ({}%)", lookPercent);
            }
        }
    }
    
    /**
     * Determine if episode should end based on episode length and reward feedback
     * Uses the configurable episode length and fixed reward thresholds
     */
    public boolean shouldEndEpisode(float rewardDelta) {
        // End episode when the maximum episode length is reached
        if (episodeSteps.get() >= config.getMaxEpisodeLength()) {
            // The check uses >=, so an episode ends as soon as its step count reaches the
            // configured maximum.
            ReinforceMC.LOGGER.debug("Episode ended: max steps reached ({}/{})", 
                                   episodeSteps.get(), config.getMaxEpisodeLength());
            return true;
        }
        
        // End on large negative rewards
        if (rewardDelta < -50.0f) {
            // Both reward limits are strict, so a delta of exactly -50 or exactly 100 does not end
            // the episode.
            ReinforceMC.LOGGER.debug("Episode ended: large negative reward ({})", rewardDelta);
            return true;
        }
        
        // Also end on very high positive rewards
        if (rewardDelta > 100.0f) {
            ReinforceMC.LOGGER.debug("Episode ended: large positive reward ({})", rewardDelta);
            return true;
        }
        
        return false;
    }
    
    /**
     * Reset episode state and cleanup
     */
    public void resetEpisode() {
        episodeSteps.set(0);
        episodeStarted.set(false);
        previousState.set(null);
        
        // Stopping actions is queued onto the client thread, while the counters here reset
        // immediately, so the stop can run after this method returns.
        Minecraft.func_71410_x().execute(() -> {
            actionExecutor.stopAllActions();
        });
        
        // Reset reward calculator
        rewardCalculator.resetAccumulatedReward();
        
        // Reset episode tracking
        lastReward.set(0.0f);
        // Total reward is also cleared on every episode reset, so getTotalReward and
        // TrainingStats.totalReward cover only the current episode, while totalSteps spans the
        // session. lastAction is not reset here.
        totalReward.set(0.0f);
        
        ReinforceMC.LOGGER.debug("Episode reset - starting fresh with enhanced action diversity");
    }
    
    /**
     * Reset entire training session including episode state
     */
    public void resetSession() {
        stepCount.set(0);
        totalSteps.set(0);
        totalReward.set(0f);
        // Only a session reset sets the start time. Before that, sessionDuration stays 0 in both
        // getStats and getSessionDuration.
        sessionStartTime.set(System.currentTimeMillis());
        
        // Reset action statistics for new session
        synchronized (actionUsageStats) {
            actionUsageStats.clear();
        }
        
        // Reset episode state
        resetEpisode();
        
        ReinforceMC.LOGGER.info("Episode session and episode reset with action stats cleared");
    }
    
    /**
     * Start new episode
     */
    public void startEpisode(float initialReward) {
        // This does not clear totalReward; only resetEpisode and resetSession do.
        episodeStarted.set(true);
        lastReward.set(initialReward);
        episodeSteps.set(0);
        
        ReinforceMC.LOGGER.info("Started new RL episode with enhanced action diversity");
    }
    
    /**
     * Update episode with new reward
     */
    public void updateReward(float currentReward, float rewardDelta) {
        // The total accumulates the delta, while lastReward keeps the absolute value passed in.
        totalReward.updateAndGet(r -> r + rewardDelta);
        lastReward.set(currentReward);
    }
    
    /**
     * Increment episode step counter
     */
    public void incrementEpisodeSteps() {
        episodeSteps.incrementAndGet();
    }
    
    /**
     * Update state tracking for next iteration
     */
    public void updateState(float[] currentState, int selectedAction, String actionName, float actionIntensity) {
        // The caller's array reference is kept as is, so later writes to that array change the
        // stored previous state.
        previousState.set(currentState);
        lastAction.set(selectedAction);
        stepCount.incrementAndGet();
        totalSteps.incrementAndGet();
        
        // Update action statistics for diversity monitoring
        updateActionStats(actionName);
    }
    
    /**
     * Get comprehensive training statistics
     */
    public TrainingStats getStats() {
        TrainingStats stats = new TrainingStats();
        
        // Basic stats
        stats.currentSteps = stepCount.get();
        stats.totalSteps = totalSteps.get();
        stats.totalReward = totalReward.get();
        stats.episodeSteps = episodeSteps.get();
        
        // Get additional stats from components
        stats.availableActions = actionExecutor.getActionCount();
        
        // Calculate session duration
        long startTime = sessionStartTime.get();
        if (startTime > 0) {
            stats.sessionDuration = System.currentTimeMillis() - startTime;
        }
        
        return stats;
    }
    
    /**
     * Get action diversity statistics for monitoring
     */
    public Map<String, Integer> getActionDiversityStats() {
        synchronized (actionUsageStats) {
            // This returns a copy taken under the lock, so callers can read or modify it without
            // racing the counters.
            return new HashMap<>(actionUsageStats);
        }
    }
    
    /**
     * Get current active thresholds for monitoring runtime parameter changes
     */
    public String getCurrentThresholds() {
        return String.format("Active Thresholds - Camera: %.3f, Key: %.3f, Mouse: %.3f, Episode Length: %d",
                            config.getCameraActionThreshold(),
                            config.getKeyActionThreshold(),
                            config.getMouseActionThreshold(),
                            config.getMaxEpisodeLength());
    }
    
    /**
     * Log current configuration status for debugging and monitoring
     */
    public void logCurrentThresholds() {
        ReinforceMC.LOGGER.info("RLEpisodeManager - {}", getCurrentThresholds());
    }
    
    /**
     * Get current episode state
     */
    public float[] getPreviousState() { return previousState.get(); }
    public int getLastAction() { return lastAction.get(); }
    public float getLastReward() { return lastReward.get(); }
    public boolean isEpisodeStarted() { return episodeStarted.get(); }
    public int getCurrentSteps() { return stepCount.get(); }
    public long getTotalSteps() { return totalSteps.get(); }
    public float getTotalReward() { return totalReward.get(); }
    public long getSessionDuration() {
        long startTime = sessionStartTime.get();
        return startTime > 0 ? System.currentTimeMillis() - startTime : 0;
    }
    public int getEpisodeSteps() { return episodeSteps.get(); }
    
    /**
     * Training statistics holder class
     */
    public static class TrainingStats {
        public boolean isTraining = false;
        public boolean isRunning = false;
        public int currentSteps = 0;
        public long totalSteps = 0;
        public float totalReward = 0f;
        public float averageReward = 0f;
        public int modelTrainingSteps = 0; // Number of training steps performed by the model
        public float currentEpsilon = 1.0f; // Current exploration rate
        public int episodeSteps = 0;
        public long sessionDuration = 0;
        public boolean heavyOperationInProgress = false;
        public int availableActions = 0;
        
        @Override
        public String toString() {
            // Duration is shown in whole seconds by integer division, so 65432 ms prints as 65s.
            return String.format("TrainingStats{training=%s, running=%s, steps=%d/%d, reward=%.2f/%.3f, ε=%.3f, episode=%d, duration=%ds, heavy=%s, actions=%d}",
                    isTraining, isRunning, currentSteps, totalSteps, totalReward, averageReward, currentEpsilon, 
                    episodeSteps, sessionDuration / 1000, heavyOperationInProgress, availableActions);
        }
    }
}
