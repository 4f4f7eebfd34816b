/*
 * Collects training, episode, neural network, action and JVM memory metrics in one shared instance
 * that callers reach through getInstance. Other code pushes values in through the update methods,
 * and each of them hands this live instance to every registered listener. The constructor starts a
 * daemon thread that refreshes the memory figures and the derived operations rate once a second
 * and then notifies listeners as well. All metrics sit in volatile fields with no lock around the
 * updates, and readers use the getters or the formatted summary strings.
 */
package ai.elvania.reinforcemc.monitoring;

import ai.elvania.reinforcemc.ReinforceMC;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * Centralized performance statistics monitoring system for ReinforceMC
 * Consolidates all performance metrics, training statistics, and system monitoring
 */
public class PerformanceStatistics {
    
    /**
     * Created lazily by getInstance with double-checked locking; being volatile, a thread that
     * sees a non-null reference also sees the fully constructed object.
     */
    private static volatile PerformanceStatistics instance;
    private static final Object lock = new Object();
    
    // Training statistics
    private volatile boolean isTraining = false;
    private volatile int currentSteps = 0;
    private volatile int totalEpisodes = 0;
    private volatile float totalReward = 0.0f;
    private volatile float averageReward = 0.0f;
    private volatile float lastEpisodeReward = 0.0f;
    /**
     * Zero means unset. It is set on the first switch to training after construction or reset, and
     * updateNeuralNetworkStats measures totalTrainingTimeMs from it.
     */
    private volatile long trainingStartTime = 0;
    /**
     * Wall-clock millis when the previous episode ended, or 0 before the first; while it is 0 the
     * episode interval averaging is skipped.
     */
    private volatile long lastEpisodeTime = 0;
    
    // Performance metrics
    private volatile float currentFPS = 0.0f;
    /**
     * These four memory fields are written only by the monitor thread, as whole megabytes
     * truncated by integer division.
     */
    private volatile long totalMemoryMB = 0;
    private volatile long usedMemoryMB = 0;
    private volatile long freeMemoryMB = 0;
    private volatile float memoryUsagePercent = 0.0f;
    
    // Neural network metrics
    private volatile long totalTrainingTimeMs = 0;
    /**
     * Integer running mean of the time between episode ends, so fractions of a millisecond are
     * dropped.
     */
    private volatile long averageEpisodeTimeMs = 0;
    private volatile long lastTrainingUpdateMs = 0;
    /**
     * Derived on the monitor thread from optimizerSteps and totalTrainingTimeMs; it keeps its last
     * value while training time is still zero.
     */
    private volatile float trainingOperationsPerSecond = 0.0f;
    private volatile float averageLoss = 0.0f;
    private volatile int optimizerSteps = 0;
    private volatile int pendingTrainingTasks = 0;
    private volatile boolean isNetworkTraining = false;
    
    // Action metrics
    private volatile long totalActions = 0;
    /**
     * Exponential moving average that starts at 0, so early values sit below the real confidence.
     */
    private volatile float averageActionConfidence = 0.0f;
    private volatile String lastActionType = "none";
    
    // System timing
    private final AtomicLong updateCounter = new AtomicLong(0);
    /**
     * Holds "Never" until the first monitor tick stores an HH:mm:ss time.
     */
    private final AtomicReference<String> lastUpdateTime = new AtomicReference<>("Never");
    
    // Listeners for statistics updates
    private final List<Consumer<PerformanceStatistics>> statisticsListeners = new CopyOnWriteArrayList<>();
    
    /**
     * Because the monitor thread starts here, it begins with the first getInstance call and runs
     * for the rest of the process.
     */
    private PerformanceStatistics() {
        ReinforceMC.LOGGER.info("Initialized centralized performance statistics monitoring");
        startPerformanceMonitoring();
    }
    
    public static PerformanceStatistics getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PerformanceStatistics();
                }
            }
        }
        return instance;
    }
    
    /**
     * Add a listener to receive statistics updates
     */
    public void addStatisticsListener(Consumer<PerformanceStatistics> listener) {
        // Duplicates are kept, so a listener added twice is called twice per notification;
        // removeStatisticsListener drops one occurrence per call.
        statisticsListeners.add(listener);
        ReinforceMC.LOGGER.debug("Added statistics listener: {}", listener.getClass().getSimpleName());
    }
    
    /**
     * Remove a statistics listener
     */
    public void removeStatisticsListener(Consumer<PerformanceStatistics> listener) {
        statisticsListeners.remove(listener);
    }
    
    /**
     * Notify all listeners of statistics updates
     */
    private void notifyListeners() {
        // The copy-on-write list is iterated over a snapshot, so a listener may add or remove
        // listeners while being notified without breaking this loop.
        for (Consumer<PerformanceStatistics> listener : statisticsListeners) {
            try {
                // Listeners run on whichever thread made the update, including the monitor thread,
                // and read this live instance, so values they fetch may come from different
                // updates.
                listener.accept(this);
            } catch (Exception e) {
                // An exception from one listener is logged and the remaining listeners are still
                // called.
                ReinforceMC.LOGGER.error("Error notifying statistics listener", e);
            }
        }
    }
    
    /**
     * Start background performance monitoring
     */
    private void startPerformanceMonitoring() {
        Thread monitoringThread = new Thread(() -> {
            // Only an interrupt ends this loop; any other exception is logged and the next
            // iteration starts.
            while (true) {
                try {
                    updateSystemPerformanceMetrics();
                    Thread.sleep(1000); // Update every second
                } catch (InterruptedException e) {
                    ReinforceMC.LOGGER.info("Performance monitoring thread interrupted");
                    break;
                } catch (Exception e) {
                    ReinforceMC.LOGGER.error("Error in performance monitoring", e);
                }
            }
        }, "RL-Performance-Monitor");
        
        // A daemon thread, so it does not keep the JVM alive at shutdown.
        monitoringThread.setDaemon(true);
        monitoringThread.start();
    }
    
    /**
     * Update system performance metrics
     */
    private void updateSystemPerformanceMetrics() {
        Runtime runtime = Runtime.getRuntime();
        long totalMemory = runtime.totalMemory();
        long freeMemory = runtime.freeMemory();
        long usedMemory = totalMemory - freeMemory;
        
        // Update memory metrics
        this.totalMemoryMB = totalMemory / (1024 * 1024);
        this.freeMemoryMB = freeMemory / (1024 * 1024);
        this.usedMemoryMB = usedMemory / (1024 * 1024);
        // The percentage uses exact byte counts rather than the truncated megabytes; 805306368
        // used of 1073741824 total gives 75.0.
        this.memoryUsagePercent = (float) usedMemory / totalMemory * 100;
        
        // Update timing
        this.lastUpdateTime.set(formatTimestamp(System.currentTimeMillis()));
        
        // Update calculated metrics
        if (totalTrainingTimeMs > 0) {
            trainingOperationsPerSecond = optimizerSteps / (totalTrainingTimeMs / 1000.0f);
        }
        
        updateCounter.incrementAndGet();
        // Listeners are notified every second even when no metric has changed.
        notifyListeners();
    }
    
    /**
     * Update training status
     */
    public void updateTrainingStatus(boolean isTraining) {
        // Repeating the current state does nothing, with no log and no notification.
        if (this.isTraining != isTraining) {
            this.isTraining = isTraining;
            // Only the first start sets the clock, so later pauses do not reset it and the total
            // training time spans them.
            if (isTraining && trainingStartTime == 0) {
                trainingStartTime = System.currentTimeMillis();
            }
            ReinforceMC.LOGGER.debug("Training status changed to: {}", isTraining);
            notifyListeners();
        }
    }
    
    /**
     * Update episode statistics
     */
    public void updateEpisodeStats(int steps, float reward) {
        // Overwritten with the latest episode's step count, not added up.
        this.currentSteps = steps;
        this.lastEpisodeReward = reward;
        this.totalReward += reward;
        this.totalEpisodes++;
        
        // Calculate average reward
        this.averageReward = this.totalReward / this.totalEpisodes;
        
        // Update episode timing
        long currentTime = System.currentTimeMillis();
        // The first episode only records its end time; on the second, totalEpisodes - 2 is 0, so
        // the average becomes that first interval exactly.
        if (lastEpisodeTime > 0) {
            long episodeTime = currentTime - lastEpisodeTime;
            // Integer running mean over the intervals, one fewer than the episodes. For example, an
            // average of 2000 ms over 2 intervals and a new interval of 5000 ms (the 4th episode)
            // gives (2000*2+5000)/3 = 3000 ms.
            averageEpisodeTimeMs = (averageEpisodeTimeMs * (totalEpisodes - 2) + episodeTime) / (totalEpisodes - 1);
        }
        lastEpisodeTime = currentTime;
        
        ReinforceMC.LOGGER.debug("Episode stats updated: steps={}, reward={}, avg_reward={}", 
                                steps, reward, averageReward);
        notifyListeners();
    }
    
    /**
     * Update neural network statistics
     */
    public void updateNeuralNetworkStats(float loss, int optimizerSteps, boolean isTraining, int pendingTasks) {
        // The loss and step count are stored as the caller gives them, so the caller supplies an
        // already averaged loss and an absolute step total.
        this.averageLoss = loss;
        this.optimizerSteps = optimizerSteps;
        this.isNetworkTraining = isTraining;
        this.pendingTrainingTasks = pendingTasks;
        
        // Training time advances only here, so it stays 0 if training never started and freezes
        // between network updates.
        if (trainingStartTime > 0) {
            totalTrainingTimeMs = System.currentTimeMillis() - trainingStartTime;
        }
        
        lastTrainingUpdateMs = System.currentTimeMillis();
        notifyListeners();
    }
    
    /**
     * Update action statistics
     */
    public void updateActionStats(String actionType, float confidence) {
        this.totalActions++;
        // A null action type is recorded as "unknown".
        this.lastActionType = actionType != null ? actionType : "unknown";
        
        // Update average action confidence
        this.averageActionConfidence = (averageActionConfidence * 0.95f) + (confidence * 0.05f);
        notifyListeners();
    }
    
    /**
     * Update FPS
     */
    public void updateFPS(float fps) {
        this.currentFPS = fps;
        notifyListeners();
    }
    
    /**
     * Get formatted training time string
     */
    public String getFormattedTrainingTime() {
        // For example, 850 gives "850ms", 12345 gives "12.3s" and 125000 gives "2m 5s".
        if (totalTrainingTimeMs < 1000) {
            return totalTrainingTimeMs + "ms";
        } else if (totalTrainingTimeMs < 60000) {
            return String.format("%.1fs", totalTrainingTimeMs / 1000.0f);
        } else {
            long minutes = totalTrainingTimeMs / 60000;
            long seconds = (totalTrainingTimeMs % 60000) / 1000;
            return String.format("%dm %ds", minutes, seconds);
        }
    }
    
    /**
     * Get formatted episode time string
     */
    public String getFormattedEpisodeTime() {
        // There is no minutes form, so 1500 gives "1.5s" and 90000 gives "90.0s".
        if (averageEpisodeTimeMs < 1000) {
            return averageEpisodeTimeMs + "ms";
        } else {
            return String.format("%.1fs", averageEpisodeTimeMs / 1000.0f);
        }
    }
    
    /**
     * Get formatted memory usage string
     */
    public String getFormattedMemoryUsage() {
        return String.format("%dMB / %dMB (%.1f%%)", 
                           usedMemoryMB, totalMemoryMB, memoryUsagePercent);
    }
    
    /**
     * Get performance summary
     */
    public String getPerformanceSummary() {
        return String.format("FPS: %.1f | Memory: %.1f%% | Training: %s", 
                           currentFPS, memoryUsagePercent, isTraining ? "Active" : "Inactive");
    }
    
    /**
     * Get training summary
     */
    public String getTrainingSummary() {
        return String.format("Episodes: %d | Steps: %d | Avg Reward: %.2f | Loss: %.4f", 
                           totalEpisodes, currentSteps, averageReward, averageLoss);
    }
    
    /**
     * Format timestamp
     */
    private String formatTimestamp(long timestamp) {
        // Builds a new formatter on each call, so no formatter instance is shared between threads;
        // it uses the JVM's default time zone.
        return new SimpleDateFormat("HH:mm:ss").format(new Date(timestamp));
    }
    
    // Getter methods for all statistics
    public boolean isTraining() { return isTraining; }
    public int getCurrentSteps() { return currentSteps; }
    public int getTotalEpisodes() { return totalEpisodes; }
    public float getTotalReward() { return totalReward; }
    public float getAverageReward() { return averageReward; }
    public float getLastEpisodeReward() { return lastEpisodeReward; }
    public float getCurrentFPS() { return currentFPS; }
    public long getTotalMemoryMB() { return totalMemoryMB; }
    public long getUsedMemoryMB() { return usedMemoryMB; }
    public long getFreeMemoryMB() { return freeMemoryMB; }
    public float getMemoryUsagePercent() { return memoryUsagePercent; }
    public long getTotalTrainingTimeMs() { return totalTrainingTimeMs; }
    public long getAverageEpisodeTimeMs() { return averageEpisodeTimeMs; }
    public long getLastTrainingUpdateMs() { return lastTrainingUpdateMs; }
    public float getTrainingOperationsPerSecond() { return trainingOperationsPerSecond; }
    public float getAverageLoss() { return averageLoss; }
    public int getOptimizerSteps() { return optimizerSteps; }
    public int getPendingTrainingTasks() { return pendingTrainingTasks; }
    public boolean isNetworkTraining() { return isNetworkTraining; }
    public long getTotalActions() { return totalActions; }
    public float getAverageActionConfidence() { return averageActionConfidence; }
    public String getLastActionType() { return lastActionType; }
    public String getLastUpdateTime() { return lastUpdateTime.get(); }
    public long getUpdateCount() { return updateCounter.get(); }
    
    /**
     * Reset all statistics
     */
    public void resetStatistics() {
        // FPS, memory figures and lastUpdateTime are left as they are, and so are the listeners;
        // the memory figures and lastUpdateTime are refilled on the next monitor tick.
        isTraining = false;
        currentSteps = 0;
        totalEpisodes = 0;
        totalReward = 0.0f;
        averageReward = 0.0f;
        lastEpisodeReward = 0.0f;
        trainingStartTime = 0;
        lastEpisodeTime = 0;
        totalTrainingTimeMs = 0;
        averageEpisodeTimeMs = 0;
        lastTrainingUpdateMs = 0;
        trainingOperationsPerSecond = 0.0f;
        averageLoss = 0.0f;
        optimizerSteps = 0;
        pendingTrainingTasks = 0;
        isNetworkTraining = false;
        totalActions = 0;
        averageActionConfidence = 0.0f;
        lastActionType = "none";
        updateCounter.set(0);
        
        ReinforceMC.LOGGER.info("Performance statistics reset");
        notifyListeners();
    }
    
    /**
     * Get comprehensive statistics summary
     */
    public String getComprehensiveSummary() {
        // Reports the average reward, not the total, and reuses the training-time formatting
        // rules.
        return String.format(
            "PerformanceStats[training=%s, episodes=%d, steps=%d, reward=%.2f, fps=%.1f, memory=%.1f%%, loss=%.4f, actions=%d, time=%s]",
            isTraining, totalEpisodes, currentSteps, averageReward, currentFPS, memoryUsagePercent, 
            averageLoss, totalActions, getFormattedTrainingTime()
        );
    }
}
