package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.ActionExecutor;
import ai.elvania.reinforcemc.input.PlayerStatsProvider;
import ai.elvania.reinforcemc.input.PlayerTracker;
import ai.elvania.reinforcemc.input.ScreenCaptureManager;
import ai.elvania.reinforcemc.reward.EventTracker;
import ai.elvania.reinforcemc.reward.RewardCalculator;

import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.Screen;

/**
 * Coordinator for the RL system
 * Uses separate managers for execution, episodes, and model operations
 */
public class RLEngine {
    private final RLExecutionManager executionManager;
    private final RLEpisodeManager episodeManager;
    private final ModelManagerFixed modelManager;
    private final ScreenCaptureManager screenCapture;
    private final PlayerTracker playerTracker;
    private final PlayerStatsProvider statsProvider;
    private final ActionExecutor actionExecutor;
    private final RewardCalculator rewardCalculator;
    private final EventTracker eventTracker;
    private long updateCounter = 0;
    
    public RLEngine(ScreenCaptureManager screenCapture, PlayerTracker playerTracker,
                   PlayerStatsProvider statsProvider, ActionExecutor actionExecutor, 
                   ModelManagerFixed modelManager, RewardCalculator rewardCalculator, 
                   EventTracker eventTracker) {
        
        this.screenCapture = screenCapture;
        this.playerTracker = playerTracker;
        this.statsProvider = statsProvider;
        this.actionExecutor = actionExecutor;
        this.modelManager = modelManager;
        this.rewardCalculator = rewardCalculator;
        this.eventTracker = eventTracker;
        
        // Set up connection between action executor and reward calculator
        this.actionExecutor.setRewardCalculator(rewardCalculator);
        
        // Initialize specialized managers
        this.episodeManager = new RLEpisodeManager(actionExecutor, rewardCalculator);
        this.executionManager = new RLExecutionManager(screenCapture, playerTracker, statsProvider,
                actionExecutor, modelManager, rewardCalculator, eventTracker);
        
        // Connect managers
        this.executionManager.setEpisodeManager(episodeManager);
        
        // This runs only after every field is assigned, so the singleton never receives an engine
        // with unset managers, although the constructor has not yet returned.
        DexlandDuelsManager.getInstance().setRLEngine(this);
        
        ReinforceMC.LOGGER.info("RLEngine initialized with execution and episode managers");
    }
    
    /**
     * Main thread update method - DELEGATED TO EXECUTION MANAGER
     */
    public void update() {
        // Skip entirely when not training
        if (!isTraining()) {
            return;
        }
        
        // The counter only advances on training ticks, because the isTraining check returns first.
        // The periodic logs below fire on every 200th, 300th and 500th such tick.
        updateCounter++;
        if (updateCounter % 200 == 0) {
            ReinforceMC.LOGGER.info("DEBUG: RLEngine.update() called {} times - canRun={}, isTraining={}, isRunning={}", 
                updateCounter, canRun(), executionManager.isTraining(), executionManager.isRunning());
        }
        
        // Both client fields must be non-null before anything is ticked. Until then each call
        // returns without touching TimeManager, DexlandDuelsManager or the execution manager.
        if (!canRun()) {
            if (updateCounter % 500 == 0) {
                ReinforceMC.LOGGER.warn("DEBUG: RLEngine.update() blocked - canRun=false");
            }
            return;
        }
        
        // TimeManager and DexlandDuelsManager are ticked before the execution manager on every
        // call. Any exception is logged and swallowed, so one failed tick never reaches the caller
        // and the next call runs normally.
        try {
            // Update time manager
            TimeManager.getInstance().update();
            
            // Update dexland duels manager
            DexlandDuelsManager.getInstance().update();
            
            if (updateCounter % 300 == 0) {
                ReinforceMC.LOGGER.info("DEBUG: RLEngine.update() delegating to executionManager.update()");
            }
            
            // Delegate to execution manager
            executionManager.update();
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error in RL engine main thread update: ", e);
        }
    }
    
    /**
     * Start training - DELEGATED TO EXECUTION MANAGER
     */
    public void startTraining() {
        ReinforceMC.LOGGER.info("DEBUG: RLEngine.startTraining() called - delegating to executionManager");
        executionManager.startTraining();
        ReinforceMC.LOGGER.info("DEBUG: RLEngine.startTraining() completed - isTraining={}", executionManager.isTraining());
    }
    
    /**
     * Stop training - DELEGATED TO EXECUTION MANAGER
     */
    public void stopTraining() {
        executionManager.stopTraining();
    }
    
    /**
     * Pause training - DELEGATED TO EXECUTION MANAGER
     */
    public void pauseTraining() {
        executionManager.pauseTraining();
    }
    
    /**
     * Resume training - DELEGATED TO EXECUTION MANAGER
     */
    public void resumeTraining() {
        executionManager.resumeTraining();
    }
    
    /**
     * Toggle pause state - DELEGATED TO EXECUTION MANAGER
     */
    public void togglePause() {
        executionManager.togglePause();
    }
    
    /**
     * Save model asynchronously - DELEGATED TO MODEL MANAGER
     */
    public void saveModel() {
        // This returns at once and the save runs on the common ForkJoinPool. The future is
        // discarded, so an exception from saveModel stays inside it and is neither logged nor
        // rethrown.
        CompletableFuture.runAsync(() -> {
            modelManager.saveModel();
        });
    }
    
    /**
     * Reset episode and session - DELEGATED TO EPISODE MANAGER
     */
    public void resetSession() {
        episodeManager.resetSession();
    }
    
    /**
     * Emergency stop all operations - DELEGATED TO EXECUTION MANAGER
     */
    public void emergencyStop() {
        executionManager.emergencyStop();
    }
    
    /**
     * Get training statistics - COMBINED FROM ALL MANAGERS
     */
    public RLEpisodeManager.TrainingStats getStats() {
        // This starts from the episode manager's snapshot and then overwrites the running flags
        // and the model figures with live values.
        RLEpisodeManager.TrainingStats stats = episodeManager.getStats();
        
        // Override with execution manager statuses
        stats.isTraining = executionManager.isTraining();
        stats.isRunning = executionManager.isRunning();
        // If the episode manager reports zero steps, the execution manager's own count is used
        // instead.
        if (stats.totalSteps == 0) {
            stats.totalSteps = executionManager.getTotalStepsExecuted();
        }
        
        // Add model statistics
        stats.modelTrainingSteps = modelManager.getTrainingSteps();
        stats.currentEpsilon = modelManager.getCurrentEpsilon();
        // This is an exact float comparison, so a genuine average of 0.0 is also replaced by the
        // model's value.
        if (stats.averageReward == 0.0f) { // Only use model's reward if episode manager doesn't have it
            stats.averageReward = modelManager.getAverageReward();
        }
        
        return stats;
    }
    
    /**
     * Get action diversity statistics for monitoring system performance
     */
    public Map<String, Integer> getActionDiversityStats() {
        return episodeManager.getActionDiversityStats();
    }
    
    /**
     * Check if the system can run
     */
    private boolean canRun() {
        Minecraft client = Minecraft.func_71410_x();
        return client.field_71439_g != null && client.field_71441_e != null;
    }
    
    /**
     * Check if screen allows model action execution
     */
    private boolean isAllowedScreen(Screen currentScreen) {
        // Always allow actions on any screen while training is active and not paused
        if (isTraining() && !executionManager.isPaused()) {
            ReinforceMC.LOGGER.debug("RL training active and not paused - allowing model actions on screen: {}", 
                currentScreen != null ? currentScreen.getClass().getSimpleName() : "null");
            return true;
        }
        
        if (currentScreen == null) {
            return true; // Normal gameplay
        }
        
        // Allow actions in pause/game menu screens when not actively training
        String screenClass = currentScreen.getClass().getSimpleName();
        boolean isPauseScreen = screenClass.contains("Pause") || 
                screenClass.contains("Ingame") || 
                screenClass.equals("IngameMenuScreen") ||
                screenClass.contains("GameMenu");
        
        return isPauseScreen;
    }
    
    /**
     * Shutdown the entire RL engine system
     */
    public void shutdown() {
        
        // Shutdown all managers
        executionManager.shutdown();
        // The execution manager is shut down before the model manager and the duels manager.
        modelManager.shutdown();
        
        // Clean up other managers
        DexlandDuelsManager.getInstance().shutdown();
        
        ReinforceMC.LOGGER.info("RLEngine shutdown complete");
    }
    
    // Status methods
    public boolean isTraining() { return executionManager.isTraining(); }
    public boolean isRunning() { return executionManager.isRunning(); }
    /**
     * This reads only the episode manager's count, unlike getStats, which can fall back to the
     * execution manager's count.
     */
    public long getTotalSteps() { return episodeManager.getTotalSteps(); }
    public float getTotalReward() { return episodeManager.getTotalReward(); }
    
    // Getters for managers
    public RLExecutionManager getExecutionManager() { return executionManager; }
    public RLEpisodeManager getEpisodeManager() { return episodeManager; }
    public ModelManagerFixed getModelManager() { return modelManager; }
    
    // Getters for components
    public ScreenCaptureManager getScreenCapture() { return screenCapture; }
    public PlayerTracker getPlayerTracker() { return playerTracker; }
    public PlayerStatsProvider getStatsProvider() { return statsProvider; }
    public ActionExecutor getActionExecutor() { return actionExecutor; }
    public RewardCalculator getRewardCalculator() { return rewardCalculator; }
    public EventTracker getEventTracker() { return eventTracker; }
}
