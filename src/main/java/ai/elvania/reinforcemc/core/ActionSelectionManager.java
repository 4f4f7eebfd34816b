package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.ActionExecutor;
import ai.elvania.reinforcemc.input.PlayerStatsProvider;
import ai.elvania.reinforcemc.input.PlayerTracker;
import ai.elvania.reinforcemc.input.ScreenCaptureManager;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

/**
 * Action selection manager - epsilon-based exploration with action diversity tracking
 */
public class ActionSelectionManager {

    // Exploration parameters
    private static final float INITIAL_EPSILON = 1.0f;
    /**
     * Epsilon falls linearly from 1.0 to 0.1 over 50000 steps. For example, at step 25000 it is
     * 1.0 - 0.9 * 0.5 = 0.55.
     */
    private static final float FINAL_EPSILON = 0.1f;
    private static final int EPSILON_DECAY_STEPS = 50000;

    // Warmup period: pure random exploration for the first steps
    private static final int WARMUP_STEPS = 1000;

    // Action diversity parameters
    private static final float DIVERSITY_BONUS_STRENGTH = 0.15f;
    /**
     * The diversity bonus and the diversity score only ever see the last 500 recorded actions.
     */
    private static final int DIVERSITY_HISTORY_SIZE = 500;

    private final ActionExecutor actionExecutor;
    private final Random random;

    // Training state
    private float currentEpsilon = INITIAL_EPSILON;

    // Action diversity tracking
    private final int[] recentActionHistory;
    /**
     * historyIndex is the next slot to write. historySize counts filled slots and stops at 500.
     * Because slots fill from 0 upward, slots 0..historySize-1 are always the filled ones,
     * wherever historyIndex points.
     */
    private int historyIndex = 0;
    private int historySize = 0;

    // Performance tracking
    private int trainingSteps = 0;
    private float averageReward = 0.0f;
    private int successfulEpisodes = 0;
    private float maxRewardAchieved = Float.NEGATIVE_INFINITY;

    public ActionSelectionManager(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
        this.random = new Random();
        this.recentActionHistory = new int[DIVERSITY_HISTORY_SIZE];
        // -1 marks an empty slot. Both counting loops skip any value outside 0..actionCount-1.
        Arrays.fill(recentActionHistory, -1); // Initialize with invalid actions

        ReinforceMC.LOGGER.info("ActionSelectionManager initialized with action diversity and exploration strategies");
    }

    /**
     * Start new training - reset exploration state
     */
    public void startNewTraining() {
        trainingSteps = 0;
        averageReward = 0.0f;
        currentEpsilon = INITIAL_EPSILON;
        successfulEpisodes = 0;
        maxRewardAchieved = Float.NEGATIVE_INFINITY;

        // Reset action history for fresh start
        Arrays.fill(recentActionHistory, -1);
        historyIndex = 0;
        historySize = 0;

        ReinforceMC.LOGGER.info("Started new training session with exploration and diversity tracking");
    }

    /**
     * Main action selection: random during warmup, then diversity-aware exploration/exploitation.
     * The chosen action is passed through the availability enforcer; exceptions fall back to
     * an enforced emergency action.
     */
    public int selectAction(float[] actionProbabilities) {
        try {
            // trainingSteps only advances in processTrainingStep, so calling selectAction alone
            // never ends the warmup.
            int selectedAction = -1;

            // Force random exploration during warmup phase
            if (trainingSteps < WARMUP_STEPS) {
                selectedAction = random.nextInt(actionProbabilities.length);
            } else {
                selectedAction = selectActionPostWarmup(actionProbabilities);
            }

            // Enforce action availability
            int enforcedAction = actionExecutor.getAvailabilityEnforcer()
                    .enforceActionAvailability(selectedAction, actionProbabilities);

            // Record the enforced action in the diversity history
            addToActionHistory(enforcedAction);

            // The history records the enforced action, not the proposed one, so diversity reflects
            // what is actually executed.
            if (enforcedAction != selectedAction) {
                ReinforceMC.LOGGER.debug(
                        "Action {} enforced to {} for guaranteed execution (step {})",
                        selectedAction, enforcedAction, trainingSteps);
            }

            return enforcedAction;

        } catch (Exception e) {
            // The fallback proposes -1 to the enforcer. An exception thrown by the enforcer here
            // is not caught and reaches the caller.
            ReinforceMC.LOGGER.warn("Action selection failed at step {}, using emergency fallback: {}",
                    trainingSteps, e.getMessage());

            // Emergency fallback - still enforce availability
            int emergencyAction = actionExecutor.getAvailabilityEnforcer()
                    .enforceActionAvailability(-1, actionProbabilities);
            addToActionHistory(emergencyAction);

            return emergencyAction;
        }
    }

    /**
     * Post-warmup action selection with diversity and exploration strategies
     */
    private int selectActionPostWarmup(float[] actionProbabilities) {
        try {
            // Apply diversity bonus to encourage different actions
            float[] diversityBonus = calculateDiversityBonus();

            // Combine original probabilities with diversity bonus
            float[] adjustedProbabilities = new float[actionProbabilities.length];
            // Every adjusted entry is at least 0.001, so the sum is at least 0.001 * n. A NaN
            // input survives Math.max and makes the sum NaN, which fails the check below and falls
            // through to the uniform distribution.
            final float MIN_PROBABILITY = 0.001f; // Prevent NaN from zero probabilities

            for (int i = 0; i < actionProbabilities.length; i++) {
                float baseProb = actionProbabilities[i];
                // The bonus array is sized by the executor's action count, which may differ from
                // the input length. Extra input entries get no bonus.
                float bonus = (diversityBonus != null && i < diversityBonus.length) ? diversityBonus[i] : 0.0f;

                // Ensure minimum probability to prevent NaN when dividing
                adjustedProbabilities[i] = Math.max(MIN_PROBABILITY, baseProb + bonus);
            }

            // Normalize probabilities safely
            float sum = 0;
            for (float prob : adjustedProbabilities) {
                sum += prob;
            }

            if (sum > MIN_PROBABILITY) {
                // Safe normalization
                for (int i = 0; i < adjustedProbabilities.length; i++) {
                    // Clamping after the division to 0.001 / n can push the total slightly above
                    // 1. Sampling still works, because the cumulative sum just reaches the random
                    // value a little sooner.
                    adjustedProbabilities[i] /= sum;
                    // Clamp to valid probability range
                    adjustedProbabilities[i] = Math.max(MIN_PROBABILITY / actionProbabilities.length,
                            adjustedProbabilities[i]);
                }
            } else {
                // Fallback: uniform distribution if all probabilities are too small
                Arrays.fill(adjustedProbabilities, 1.0f / adjustedProbabilities.length);
            }

            // Decide between exploration and exploitation with bounds checking
            float explorationChance = random.nextFloat();
            int selectedAction = -1;

            // With epsilon 0.55: a draw below 0.22 picks uniformly at random, below 0.385 samples
            // the adjusted distribution, below 0.55 samples the raw input, and otherwise exploits.
            // Exploitation itself samples 20% of the time, so the greedy pick happens with
            // probability (1 - epsilon) * 0.8, which is 0.36 here and 0.72 at the final epsilon.
            if (explorationChance < currentEpsilon * 0.4f) {
                // Pure random exploration (40% of epsilon)
                selectedAction = random.nextInt(actionProbabilities.length);
            } else if (explorationChance < currentEpsilon * 0.7f) {
                // Sampling from adjusted probability distribution (30% of epsilon)
                selectedAction = sampleFromDistributionSafe(adjustedProbabilities);
            } else if (explorationChance < currentEpsilon) {
                // Sampling from original ANN predictions (remaining epsilon portion)
                selectedAction = sampleFromDistributionSafe(actionProbabilities);
            } else {
                // Greedy exploitation with some randomness to avoid deterministic patterns
                if (random.nextFloat() < 0.2f) {
                    // 20% chance to sample from adjusted distribution even in exploitation
                    selectedAction = sampleFromDistributionSafe(adjustedProbabilities);
                } else {
                    // 80% chance to pick the action with highest probability
                    selectedAction = getBestActionSafe(adjustedProbabilities);
                }
            }

            // Guards against an index outside the input array, for example when the sampler falls
            // back to the last index of a differently sized array.
            if (selectedAction < 0 || selectedAction >= actionProbabilities.length) {
                ReinforceMC.LOGGER.warn("Invalid action {} selected at step {}, using random fallback",
                        selectedAction, trainingSteps);
                selectedAction = random.nextInt(actionProbabilities.length);
            }

            return selectedAction;

        } catch (Exception e) {
            ReinforceMC.LOGGER.warn("Post-warmup selection failed at step {}, using random: {}",
                    trainingSteps, e.getMessage());
            return random.nextInt(actionProbabilities.length);
        }
    }

    /**
     * Calculate diversity bonus to encourage different actions
     */
    private float[] calculateDiversityBonus() {
        float[] diversityBonus = new float[actionExecutor.getActionCount()];

        // With an empty history every action gets the full +0.15, which shifts all entries equally
        // before normalization.
        if (historySize == 0) {
            // No history yet, give equal small bonus to all actions
            Arrays.fill(diversityBonus, DIVERSITY_BONUS_STRENGTH);
            return diversityBonus;
        }

        // Count recent action frequencies
        int[] actionCounts = new int[actionExecutor.getActionCount()];
        for (int i = 0; i < historySize; i++) {
            int action = recentActionHistory[i];
            if (action >= 0 && action < actionExecutor.getActionCount()) {
                actionCounts[action]++;
            }
        }

        // Calculate diversity bonus inversely proportional to recent usage
        float averageUsage = (float) historySize / actionExecutor.getActionCount();

        for (int i = 0; i < actionExecutor.getActionCount(); i++) {
            float usage = actionCounts[i];
            float usageRatio = usage / averageUsage;

            // Example with 500 entries and 10 actions, so the average usage is 50. An action used
            // 20 times has ratio 0.4 and gets +0.225. One used 110 times has ratio 2.2 and gets
            // -0.075. One used 50 times gets 0.
            if (usageRatio < 0.5f) {
                // Underused action - strong positive bonus
                diversityBonus[i] = DIVERSITY_BONUS_STRENGTH * 1.5f;
            } else if (usageRatio < 0.8f) {
                // Somewhat underused - moderate positive bonus
                diversityBonus[i] = DIVERSITY_BONUS_STRENGTH;
            } else if (usageRatio > 2.0f) {
                // Overused action - negative bonus to discourage
                diversityBonus[i] = -DIVERSITY_BONUS_STRENGTH * 0.5f;
            } else if (usageRatio > 1.5f) {
                // Slightly overused - small negative bonus
                diversityBonus[i] = -DIVERSITY_BONUS_STRENGTH * 0.25f;
            } else {
                // Normal usage - no bonus
                diversityBonus[i] = 0.0f;
            }
        }

        return diversityBonus;
    }

    /**
     * Sample action from probability distribution
     */
    private int sampleFromDistribution(float[] probabilities) {
        float randomValue = random.nextFloat();
        float cumulative = 0.0f;

        for (int i = 0; i < probabilities.length; i++) {
            cumulative += probabilities[i];
            if (randomValue <= cumulative) {
                return i;
            }
        }

        // Fallback to last action
        return probabilities.length - 1;
    }

    /**
     * Safe sampling from probability distribution with error handling
     */
    private int sampleFromDistributionSafe(float[] probabilities) {
        try {
            // Input validation
            if (probabilities == null || probabilities.length == 0) {
                return 0; // Safe fallback
            }

            float randomValue = random.nextFloat();
            float cumulative = 0.0f;

            // The raw input probabilities reach this method without normalization. If they sum
            // below the random draw, or rounding leaves the cumulative sum short, the last index
            // is returned.
            for (int i = 0; i < probabilities.length; i++) {
                cumulative += probabilities[i];
                if (randomValue <= cumulative) {
                    return i;
                }
            }

            // Fallback to last action
            return probabilities.length - 1;

        } catch (Exception e) {
            ReinforceMC.LOGGER.debug("Safe sampling failed, using random: {}", e.getMessage());
            // Ultimate fallback: random action
            return random.nextInt(Math.max(1, probabilities != null ? probabilities.length : actionExecutor.getActionCount()));
        }
    }

    /**
     * Get action with highest probability
     */
    private int getBestAction(float[] probabilities) {
        int bestAction = 0;
        float bestProb = probabilities[0];

        for (int i = 1; i < probabilities.length; i++) {
            if (probabilities[i] > bestProb) {
                bestProb = probabilities[i];
                bestAction = i;
            }
        }

        return bestAction;
    }

    /**
     * Safe version of getBestAction with error handling
     */
    private int getBestActionSafe(float[] probabilities) {
        try {
            // Input validation
            if (probabilities == null || probabilities.length == 0) {
                return 0; // Safe fallback
            }

            // The strict comparison sends ties to the lowest index.
            int bestAction = 0;
            float bestProb = probabilities[0];

            for (int i = 1; i < probabilities.length; i++) {
                if (probabilities[i] > bestProb) {
                    bestProb = probabilities[i];
                    bestAction = i;
                }
            }

            return bestAction;

        } catch (Exception e) {
            ReinforceMC.LOGGER.debug("Safe best action selection failed, using random: {}", e.getMessage());
            // Ultimate fallback: random action
            return random.nextInt(Math.max(1, probabilities != null ? probabilities.length : actionExecutor.getActionCount()));
        }
    }

    /**
     * Add action to diversity tracking history
     */
    private void addToActionHistory(int action) {
        // Once the buffer is full, each write overwrites the oldest entry.
        recentActionHistory[historyIndex] = action;
        historyIndex = (historyIndex + 1) % DIVERSITY_HISTORY_SIZE;

        if (historySize < DIVERSITY_HISTORY_SIZE) {
            historySize++;
        }
    }

    /**
     * Update exploration parameters (linear epsilon decay)
     */
    public void updateEpsilon() {
        // Epsilon is recomputed from trainingSteps rather than decayed in place, so a loaded or
        // reset step count yields the matching epsilon at the next update.
        if (trainingSteps < EPSILON_DECAY_STEPS) {
            // Decay epsilon during exploration phase
            float progress = (float) trainingSteps / EPSILON_DECAY_STEPS;
            currentEpsilon = INITIAL_EPSILON - (INITIAL_EPSILON - FINAL_EPSILON) * progress;
        } else {
            // Final exploration phase keeps the minimum epsilon
            currentEpsilon = FINAL_EPSILON;
        }
    }

    /**
     * Process training step with diversity tracking
     */
    public void processTrainingStep(float reward, boolean done) {
        // Diversity bonus is computed but not applied to the reward
        calculateDiversityBonus();

        // The step counter advances before the epsilon update and the periodic log, so the first
        // log line appears at step 1000. The average reward starts at 0 and moves by 1% per step,
        // so after a single reward of 1.0 it is 0.01.
        trainingSteps++;

        // Update average reward (exponential moving average)
        averageReward = 0.99f * averageReward + 0.01f * reward;

        // Track performance metrics
        if (done && reward > 0) {
            // An episode counts as successful only when its final step carries a positive reward.
            // Rewards from earlier steps are not summed.
            successfulEpisodes++;
        }

        if (reward > maxRewardAchieved) {
            maxRewardAchieved = reward;
        }

        // Update exploration parameters
        updateEpsilon();

        // Log progress periodically with diversity info
        if (trainingSteps % 1000 == 0) {
            float diversityScore = calculateDiversityScore();
            ReinforceMC.LOGGER.info(
                    "Training step {}: avgReward={}, epsilon={}, diversity={}",
                    trainingSteps, String.format("%.3f", averageReward), String.format("%.3f", currentEpsilon),
                    String.format("%.2f", diversityScore));
        }
    }

    /**
     * Calculate diversity score based on recent action history
     */
    public float calculateDiversityScore() {
        // Returns 1 with an empty history. With a single action the maximum entropy is ln 1 = 0,
        // and the score is 0.
        if (historySize == 0) {
            return 1.0f; // Default high diversity when no history
        }

        // Count recent action frequencies
        int[] actionCounts = new int[actionExecutor.getActionCount()];
        for (int i = 0; i < historySize; i++) {
            int action = recentActionHistory[i];
            if (action >= 0 && action < actionExecutor.getActionCount()) {
                actionCounts[action]++;
            }
        }

        // Calculate Shannon entropy-based diversity score
        float entropy = 0.0f;
        // Natural-log entropy is divided by ln(actionCount). An even spread over all actions gives
        // 1, and a single repeated action gives 0.
        for (int count : actionCounts) {
            if (count > 0) {
                float prob = (float) count / historySize;
                entropy -= prob * Math.log(prob);
            }
        }

        // Normalize to 0-1 range
        float maxEntropy = (float) Math.log(actionExecutor.getActionCount());
        return maxEntropy > 0 ? entropy / maxEntropy : 0.0f;
    }

    /**
     * Deprecated hybrid input combination; ModelManagerFixed.combineInputs() should be used instead
     */
    @Deprecated
    public float[] combineInputs(ScreenCaptureManager screenCapture,
            PlayerTracker playerTracker,
            PlayerStatsProvider statsProvider) {

        ReinforceMC.LOGGER.warn("DEPRECATED: ActionSelectionManager.combineInputs() called - use ModelManagerFixed.combineInputs() instead");

        int totalSize = 0;
        float[] screenshotFlat = null;
        float[] playerFeatures = null;
        float[] statsFeatures = null;

        try {
            // Get all input components
            float[][][] screenshot = screenCapture.captureScreenshot();
            screenshotFlat = screenCapture.flattenImage(screenshot);
            playerFeatures = playerTracker.getPlayerFeatures();
            statsFeatures = statsProvider.getFeatures();

            totalSize = screenshotFlat.length + playerFeatures.length + statsFeatures.length;

            // Combine all inputs into single array
            float[] combined = new float[totalSize];
            int offset = 0;

            // Copy screenshot features
            System.arraycopy(screenshotFlat, 0, combined, offset, screenshotFlat.length);
            offset += screenshotFlat.length;

            // Copy player position features
            System.arraycopy(playerFeatures, 0, combined, offset, playerFeatures.length);
            offset += playerFeatures.length;

            // Copy player stats features
            System.arraycopy(statsFeatures, 0, combined, offset, statsFeatures.length);

            return combined;

        } catch (Exception e) {
            // The fallback has at least 1000 zeros. It has 16000 when the failure happens before
            // totalSize is computed. If the inputs totalled 500, for example, it returns 1000
            // zeros, so its length can differ from a successful result.
            ReinforceMC.LOGGER.error("Error combining inputs: ", e);
            // Return zero array as fallback
            int fallbackSize = Math.max(1000, totalSize > 0 ? totalSize : 16000);
            float[] fallback = new float[fallbackSize];
            Arrays.fill(fallback, 0.0f);
            return fallback;
        }
    }

    /**
     * Export manager data for model saving
     */
    public ActionManagerData exportData() {
        ActionManagerData data = new ActionManagerData();
        data.currentEpsilon = currentEpsilon;
        data.trainingSteps = trainingSteps;
        data.averageReward = averageReward;
        data.successfulEpisodes = successfulEpisodes;
        data.maxRewardAchieved = maxRewardAchieved;
        data.historyIndex = historyIndex;
        data.historySize = historySize;
        // The clone keeps the exported data from sharing the live ring buffer.
        data.recentActionHistory = recentActionHistory.clone();

        return data;
    }

    /**
     * Load manager data from saved model
     */
    public void loadFromData(ActionManagerData data) {
        if (data == null) {
            ReinforceMC.LOGGER.warn("Cannot load action manager data: data is null");
            return;
        }

        this.currentEpsilon = data.currentEpsilon;
        this.trainingSteps = data.trainingSteps;
        this.averageReward = data.averageReward;
        this.successfulEpisodes = data.successfulEpisodes;
        this.maxRewardAchieved = data.maxRewardAchieved;
        this.historyIndex = data.historyIndex;
        this.historySize = data.historySize;

        // The saved history is accepted only at exactly 500 entries. Otherwise the loaded index
        // and size are discarded along with it, and the history restarts empty.
        if (data.recentActionHistory != null && data.recentActionHistory.length == DIVERSITY_HISTORY_SIZE) {
            System.arraycopy(data.recentActionHistory, 0, this.recentActionHistory, 0, DIVERSITY_HISTORY_SIZE);
        } else {
            // Initialize empty history if data is invalid
            Arrays.fill(recentActionHistory, -1);
            this.historyIndex = 0;
            this.historySize = 0;
        }

        ReinforceMC.LOGGER.info("Action selection manager state loaded from saved data");
    }

    /**
     * Data class for serialization of manager state
     */
    public static class ActionManagerData implements Serializable {

        /**
         * Changing this value makes previously serialized instances fail to deserialize.
         */
        private static final long serialVersionUID = 1L;

        public float currentEpsilon;
        public int trainingSteps;
        public float averageReward;
        public int successfulEpisodes;
        public float maxRewardAchieved;
        public int historyIndex;
        public int historySize;
        public int[] recentActionHistory;
    }

    // Getters for monitoring
    public float getCurrentEpsilon() {
        return currentEpsilon;
    }

    public int getTrainingSteps() {
        return trainingSteps;
    }

    public float getAverageReward() {
        return averageReward;
    }

    public int getSuccessfulEpisodes() {
        return successfulEpisodes;
    }

    public float getMaxRewardAchieved() {
        return maxRewardAchieved;
    }

    public int getActionCount() {
        return actionExecutor.getActionCount();
    }
}
