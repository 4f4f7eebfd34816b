/*
 * Holds one process-wide set of reinforcement-learning training parameters in volatile fields,
 * reached through a lazily created singleton. Setters clamp input to fixed ranges, and only when
 * the stored value changes do they log and call every registered listener with this instance.
 * Preset methods chain those setters, so one preset can fire up to eight separate notifications.
 * Batch size gets extra handling: changes, repairs and per-step readings go to a BatchSizeLogger
 * created with the singleton, and several methods reset an invalid value to 32. Some fields have
 * getters but no setter here, so they keep their initial values.
 */
package ai.elvania.reinforcemc.config;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.BatchSizeLogger;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Centralized training configuration manager for real-time parameter control.
 * Provides thread-safe access to all training parameters with validation and change notifications.
 */
public class TrainingConfiguration {
    
    // Singleton pattern for global access
    private static volatile TrainingConfiguration instance;
    /**
     * Monitor for the double-checked creation in getInstance. instance is volatile so other
     * threads see a fully constructed object.
     */
    private static final Object lock = new Object();
    
    // Learning parameters
    private volatile float learningRate = 0.001f;
    private volatile float discountFactor = 0.99f;
    private volatile int batchSize = 32;
    /**
     * trainingFrequency and maxConcurrentTraining have no setter in this class, so they stay at 1
     * and 2.
     */
    private volatile int trainingFrequency = 1;
    private volatile int maxConcurrentTraining = 2;
    
    // Action thresholds
    private volatile float cameraActionThreshold = 0.3f;
    /**
     * The key and mouse setters cap at 0.8, not MAX_THRESHOLD; only the camera threshold may go up
     * to 1.0.
     */
    private volatile float keyActionThreshold = 0.25f;
    private volatile float mouseActionThreshold = 0.4f;
    
    // Episode parameters
    private volatile int maxEpisodeLength = 750;
    private volatile float rewardScale = 1.0f;
    private volatile float epsilonDecayRate = 0.995f;
    private volatile float epsilonMin = 0.01f;
    /**
     * The epsilon bounds and the Adam parameters below are fixed values exposed only through
     * getters.
     */
    private volatile float epsilonMax = 1.0f;

    private volatile float beta1 = 0.9f;
    private volatile float beta2 = 0.999f;
    private volatile float epsilonAdam = 1e-8f;
    
    // Neural network architecture
    private volatile int hiddenLayer1Size = 256;
    private volatile int hiddenLayer2Size = 128;
    
    // Validation ranges
    public static final float MIN_LEARNING_RATE = 0.0001f;
    /**
     * Bounds used by validateRange in the setters. The discount factor uses its own literal range
     * of 0.9–0.999 instead.
     */
    public static final float MAX_LEARNING_RATE = 0.01f;
    public static final int MIN_BATCH_SIZE = 8;
    public static final int MAX_BATCH_SIZE = 128;
    public static final float MIN_THRESHOLD = 0.05f;
    public static final float MAX_THRESHOLD = 1.0f;
    public static final int MIN_EPISODE_LENGTH = 200;
    public static final int MAX_EPISODE_LENGTH = 2000;
    public static final float MIN_REWARD_SCALE = 0.1f;
    public static final float MAX_REWARD_SCALE = 5.0f;
    /**
     * The Fast Training preset sits exactly on this lower bound and on MAX_BATCH_SIZE.
     */
    public static final float MIN_EPSILON_DECAY = 0.99f;
    public static final float MAX_EPSILON_DECAY = 0.999f;
    
    // Change notification system
    private final List<Consumer<TrainingConfiguration>> changeListeners = new CopyOnWriteArrayList<>();
    
    // Batch size monitoring
    private final BatchSizeLogger batchSizeLogger;
    
    /**
     * Field initialisers run before this body, so the summary passed to logSessionStart already
     * shows the starting values.
     */
    private TrainingConfiguration() {
        this.batchSizeLogger = new BatchSizeLogger();
        ReinforceMC.LOGGER.info("Initialized centralized training configuration");
        batchSizeLogger.logSessionStart(batchSize, getConfigurationSummary());
    }
    
    /**
     * The outer check skips locking once the instance exists. The inner check stops two threads
     * that both saw null from each building one.
     */
    public static TrainingConfiguration getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TrainingConfiguration();
                }
            }
        }
        return instance;
    }
    
    /**
     * Registers a listener to be notified when configuration changes.
     */
    public void addChangeListener(Consumer<TrainingConfiguration> listener) {
        // Because the list is copy-on-write, listeners may add or remove themselves during
        // notification. Adding the same listener twice makes it run twice, and removal drops one
        // occurrence.
        changeListeners.add(listener);
        ReinforceMC.LOGGER.debug("Added configuration change listener: {}", listener.getClass().getSimpleName());
    }
    
    /**
     * Removes a configuration change listener.
     */
    public void removeChangeListener(Consumer<TrainingConfiguration> listener) {
        changeListeners.remove(listener);
    }
    
    /**
     * Notifies all listeners of configuration changes.
     */
    private void notifyListeners() {
        // Iterates a snapshot and runs listeners synchronously on the setter's thread. A listener
        // that throws is logged, and the remaining listeners still run.
        for (Consumer<TrainingConfiguration> listener : changeListeners) {
            try {
                listener.accept(this);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Error notifying configuration change listener", e);
            }
        }
        ReinforceMC.LOGGER.debug("Notified {} configuration change listeners", changeListeners.size());
    }
    
    // Setters with validation
    
    public void setLearningRate(float learningRate) {
        // Clamps before comparing. setLearningRate(0.05f) stores 0.01 with a warning, and
        // repeating that call changes nothing, so it sends no second notification.
        float validated = validateRange(learningRate, MIN_LEARNING_RATE, MAX_LEARNING_RATE, "learningRate");
        if (this.learningRate != validated) {
            this.learningRate = validated;
            ReinforceMC.LOGGER.info("Learning rate updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setBatchSize(int batchSize) {
        // The previous value is captured before the update so the logger can record the old and
        // new values.
        int oldValue = this.batchSize;
        // The int is widened to float, clamped and cast back, which is exact across 8–128. For
        // example, 200 becomes 128 and 4 becomes 8.
        int validated = (int) validateRange(batchSize, MIN_BATCH_SIZE, MAX_BATCH_SIZE, "batchSize");
        if (this.batchSize != validated) {
            ReinforceMC.LOGGER.info("BATCH SIZE CHANGE: {} -> {} (validated)", this.batchSize, validated);
            this.batchSize = validated;
            ReinforceMC.LOGGER.info("Batch size updated to: {}", validated);
            batchSizeLogger.logGUIChange(oldValue, validated);
            notifyListeners();
        }
    }

    
    public void setDiscountFactor(float discountFactor) {
        float validated = validateRange(discountFactor, 0.9f, 0.999f, "discountFactor");
        if (this.discountFactor != validated) {
            this.discountFactor = validated;
            ReinforceMC.LOGGER.info("Discount factor updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setCameraActionThreshold(float threshold) {
        float validated = validateRange(threshold, MIN_THRESHOLD, MAX_THRESHOLD, "cameraActionThreshold");
        if (this.cameraActionThreshold != validated) {
            this.cameraActionThreshold = validated;
            ReinforceMC.LOGGER.info("Camera action threshold updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setKeyActionThreshold(float threshold) {
        // Caps at 0.8, so setKeyActionThreshold(0.9f) stores 0.8.
        float validated = validateRange(threshold, MIN_THRESHOLD, 0.8f, "keyActionThreshold");
        if (this.keyActionThreshold != validated) {
            this.keyActionThreshold = validated;
            ReinforceMC.LOGGER.info("Key action threshold updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setMouseActionThreshold(float threshold) {
        float validated = validateRange(threshold, MIN_THRESHOLD, 0.8f, "mouseActionThreshold");
        if (this.mouseActionThreshold != validated) {
            this.mouseActionThreshold = validated;
            ReinforceMC.LOGGER.info("Mouse action threshold updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setMaxEpisodeLength(int length) {
        int validated = (int) validateRange(length, MIN_EPISODE_LENGTH, MAX_EPISODE_LENGTH, "maxEpisodeLength");
        if (this.maxEpisodeLength != validated) {
            this.maxEpisodeLength = validated;
            ReinforceMC.LOGGER.info("Max episode length updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setRewardScale(float scale) {
        float validated = validateRange(scale, MIN_REWARD_SCALE, MAX_REWARD_SCALE, "rewardScale");
        if (this.rewardScale != validated) {
            this.rewardScale = validated;
            ReinforceMC.LOGGER.info("Reward scale updated to: {}", validated);
            notifyListeners();
        }
    }
    
    public void setEpsilonDecayRate(float decayRate) {
        float validated = validateRange(decayRate, MIN_EPSILON_DECAY, MAX_EPSILON_DECAY, "epsilonDecayRate");
        if (this.epsilonDecayRate != validated) {
            this.epsilonDecayRate = validated;
            ReinforceMC.LOGGER.info("Epsilon decay rate updated to: {}", validated);
            notifyListeners();
        }
    }
    
    /**
     * Validates a parameter value is within the specified range.
     * Logs warnings if the value is outside the valid range.
     */

    private float validateRange(float value, float min, float max, String paramName) {
        // Values on either bound pass unchanged. A NaN fails both comparisons and is returned as
        // is.
        if (value < min) {
            ReinforceMC.LOGGER.warn("Parameter {} value {} below minimum {}, clamping to minimum", 
                paramName, value, min);
            return min;
        } else if (value > max) {
            ReinforceMC.LOGGER.warn("Parameter {} value {} above maximum {}, clamping to maximum", 
                paramName, value, max);
            return max;
        }
        return value;
    }
    
    // Preset configurations
    
    public void applyConservativePreset() {
        // Each setter notifies on its own, so between calls listeners can see a half-applied
        // preset, such as the new learning rate with the old batch size.
        setLearningRate(0.0005f);
        setBatchSize(16);
        setCameraActionThreshold(0.4f);
        setKeyActionThreshold(0.35f);
        setMouseActionThreshold(0.5f);
        setMaxEpisodeLength(1000);
        setRewardScale(0.8f);
        setEpsilonDecayRate(0.998f);
        ReinforceMC.LOGGER.info("Applied Conservative training preset");
    }
    
    public void applyBalancedPreset() {
        setLearningRate(0.001f);
        setBatchSize(32);
        setCameraActionThreshold(0.3f);
        setKeyActionThreshold(0.25f);
        setMouseActionThreshold(0.4f);
        setMaxEpisodeLength(750);
        setRewardScale(1.0f);
        setEpsilonDecayRate(0.995f);
        ReinforceMC.LOGGER.info("Applied Balanced training preset");
    }
    
    public void applyAggressivePreset() {
        setLearningRate(0.003f);
        setBatchSize(64);
        setCameraActionThreshold(0.2f);
        setKeyActionThreshold(0.15f);
        setMouseActionThreshold(0.25f);
        setMaxEpisodeLength(500);
        setRewardScale(1.5f);
        setEpsilonDecayRate(0.992f);
        ReinforceMC.LOGGER.info("Applied Aggressive training preset");
    }
    
    public void applyFastTrainingPreset() {
        setLearningRate(0.005f);
        setBatchSize(128);
        setCameraActionThreshold(0.15f);
        setKeyActionThreshold(0.1f);
        setMouseActionThreshold(0.2f);
        setMaxEpisodeLength(300);
        setRewardScale(2.0f);
        setEpsilonDecayRate(0.99f);
        ReinforceMC.LOGGER.info("Applied Fast Training preset");
    }
    
    // Getters (thread-safe due to volatile)
    
    public float getLearningRate() { return learningRate; }
    public float getDiscountFactor() { return discountFactor; }
    /**
     * The repair writes 32 and notifies listeners from inside a getter, so a plain read can
     * trigger listener callbacks on the reader's thread.
     */
    public int getBatchSize() { 
        // SAFETY CHECK: Prevent batch size corruption
        if (batchSize <= 0) {
            int corruptedValue = batchSize;
            ai.elvania.reinforcemc.ReinforceMC.LOGGER.error("CRITICAL: Batch size corruption detected: {}, restoring to default 32", batchSize);
            // Prints the current thread's stack trace to standard error.
            Thread.dumpStack(); // Log call stack to see who is setting invalid values
            this.batchSize = 32;
            ai.elvania.reinforcemc.ReinforceMC.LOGGER.info("Batch size automatically restored to: {}", this.batchSize);
            batchSizeLogger.logCorruptionRepair(corruptedValue, 32, "getBatchSize_AutoRepair");
            notifyListeners(); // Notify listeners about the change
        }
        return batchSize; 
    }

    public int getTrainingFrequency() { return trainingFrequency; }
    public int getMaxConcurrentTraining() { return maxConcurrentTraining; }
    public float getCameraActionThreshold() { return cameraActionThreshold; }
    public float getKeyActionThreshold() { return keyActionThreshold; }
    public float getMouseActionThreshold() { return mouseActionThreshold; }
    public int getMaxEpisodeLength() { return maxEpisodeLength; }
    public float getRewardScale() { return rewardScale; }
    public float getEpsilonDecayRate() { return epsilonDecayRate; }
    public float getEpsilonMin() { return epsilonMin; }
    public float getEpsilonMax() { return epsilonMax; }
    public float getBeta1() { return beta1; }
    public float getBeta2() { return beta2; }
    public float getEpsilonAdam() { return epsilonAdam; }
    public int getHiddenLayer1Size() { return hiddenLayer1Size; }
    public int getHiddenLayer2Size() { return hiddenLayer2Size; }
    
    /**
     * Returns a summary of current configuration for logging and display.
     */
    public String getConfigurationSummary() {
        // Each volatile field is read separately, so if another thread is writing at the same time
        // the summary can mix old and new values.
        return String.format(
            "TrainingConfig[lr=%.4f, batch=%d, cam_thresh=%.2f, key_thresh=%.2f, mouse_thresh=%.2f, " +
            "episode_len=%d, reward_scale=%.1f, epsilon_decay=%.3f]",
            learningRate, batchSize, cameraActionThreshold, keyActionThreshold, mouseActionThreshold,
            maxEpisodeLength, rewardScale, epsilonDecayRate
        );
    }
    
    /**
     * Resets all parameters to balanced preset values.
     */
    public void resetToDefaults() {
        // For the eight preset-controlled parameters, the Balanced values match the field
        // initialisers, so this restores the starting state. Fields without setters are left
        // untouched.
        applyBalancedPreset();
    }
    
    /**
     * Validates current configuration and repairs any invalid values.
     * Provides automatic recovery from configuration corruption.
     */
    public void validateAndRepairConfiguration() {
        ReinforceMC.LOGGER.info("BATCH SIZE VALIDATION: Checking configuration integrity...");
        
        boolean repaired = false;
        
        // Validate batch size
        if (batchSize <= 0 || batchSize < MIN_BATCH_SIZE || batchSize > MAX_BATCH_SIZE) {
            int originalValue = batchSize;
            ReinforceMC.LOGGER.warn("BATCH SIZE REPAIR: Invalid batch size {}, restoring to 32", batchSize);
            batchSize = 32;
            repaired = true;
            batchSizeLogger.logCorruptionRepair(originalValue, 32, "validateAndRepairConfiguration");
        }
        
        // Validate learning rate  
        if (learningRate <= 0 || learningRate < MIN_LEARNING_RATE || learningRate > MAX_LEARNING_RATE) {
            ReinforceMC.LOGGER.warn("LEARNING RATE REPAIR: Invalid learning rate {}, restoring to 0.001", learningRate);
            learningRate = 0.001f;
            repaired = true;
        }
        
        // Listeners get one notification however many fields were repaired.
        if (repaired) {
            ReinforceMC.LOGGER.info("Configuration repaired and synchronized");
            notifyListeners(); // Force synchronization
        } else {
            ReinforceMC.LOGGER.info("Configuration validation passed - all parameters within valid ranges");
        }
    }
    
    /**
     * Force synchronizes batch size value across all components.
     * Use this method when you suspect batch size inconsistencies.
     */
    public void forceBatchSizeSync() {
        // Reads the volatile field once so the check and the log use the same value. Both branches
        // notify listeners, so the method re-pushes the current values even when nothing changed.
        int currentValue = batchSize;
        ReinforceMC.LOGGER.info("BATCH SIZE SYNC: Force synchronization - current value: {}", currentValue);
        
        // Repair non-positive values before notifying
        if (currentValue <= 0) {
            ReinforceMC.LOGGER.error("BATCH SIZE SYNC: Detected corruption during sync, forcing to 32");
            batchSizeLogger.logCorruptionRepair(currentValue, 32, "forceBatchSizeSync");
            batchSize = 32;
            notifyListeners();
        } else {
            ReinforceMC.LOGGER.info("BATCH SIZE SYNC: Value valid, notifying listeners");
            notifyListeners();
        }
    }
    
    /**
     * Logs the current batch size for tracking purposes.
     * Called during training steps for monitoring consistency.
     */
    public void logTrainingStep(int trainingStep) {
        // Passes the caller's step number together with the batch size as read at this moment.
        batchSizeLogger.logFromConfiguration(trainingStep, batchSize);
    }
    
    /**
     * Gets the batch size logger for external monitoring.
     */
    public BatchSizeLogger getBatchSizeLogger() {
        return batchSizeLogger;
    }
    
    /**
     * Shuts down the configuration manager and cleans up resources.
     */
    public void shutdown() {
        // Only the logger is shut down. The singleton and its registered listeners remain in
        // place.
        if (batchSizeLogger != null) {
            batchSizeLogger.shutdown();
        }
    }
}
