/*
 * Turns game events into rewards: a base value comes from the reward template named in the main
 * config, and a RewardContext then guesses whether the AI, the player, both or the environment
 * caused the event. The context's adjusted value is added to a running total, a per-key map,
 * per-source sums and a history of at most 100 entries. Event handlers and addReward build
 * contexts through analyzeRewardContext, which reads recent player input and the AI action last
 * passed to setLastAIAction, and then hand them to the synchronized addRewardWithContext. A daemon
 * scheduler checks every 3 seconds and, after 3 idle seconds without a positive reward, feeds an
 * external penalty through that same path; shutdown stops it.
 */
package ai.elvania.reinforcemc.reward;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.input.PlayerInputTracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Reward calculator with player input tracking for imitation learning.
 * Distinguishes between AI and player actions with context-aware attribution
 * and applies a periodic penalty when no positive reward is received.
 */
public class RewardCalculator {

    /**
     * Keyed by description plus "_" plus source name, so the auto-penalty lands under
     * "AUTO_PENALTY:no_positive_reward_EXTERNAL" and the same event gets a separate entry for each
     * attributed source.
     */
    private final Map<String, Float> accumulatedRewards;
    /**
     * Sum of adjusted rewards over every added context, penalties included; stepCount counts those
     * contexts and is the divisor for getAverageReward.
     */
    private float totalReward;
    private int stepCount;

    private final PlayerInputTracker playerInputTracker;
    /**
     * Oldest first; addToContextHistory drops from the head once the size passes
     * MAX_REWARD_CONTEXT_HISTORY.
     */
    private final Queue<RewardContext> recentRewardContexts;
    private static final int MAX_REWARD_CONTEXT_HISTORY = 100;
    /**
     * Stays set until replaced or cleared by resetRewards, so every later reward is attributed as
     * involving the AI even if that action was long ago.
     */
    private String lastAIAction = null;

    /**
     * Atomic because the penalty thread reads it while event callers and resetRewards write it.
     */
    private final AtomicLong lastPositiveRewardTime;
    private final ScheduledExecutorService penaltyScheduler;
    private ScheduledFuture<?> penaltyTask;

    /**
     * Raw value only; the penalty is built as EXTERNAL with confidence 1.0, so each application
     * actually adds -0.4 * 0.1 * 1.0 = -0.04.
     */
    private static final float NO_REWARD_PENALTY = -0.4f;
    private static final long PENALTY_INTERVAL_SECONDS = 3L;

    /**
     * Volatile so a change made on a caller thread is seen by the scheduler thread on its next
     * tick.
     */
    private volatile boolean penaltySystemEnabled = true;

    // Attribution tracking by reward source
    private float totalAIReward = 0.0f;
    /**
     * EXTERNAL, MIXED and UNKNOWN rewards are all summed into totalExternalReward, so these four
     * sums together equal totalReward.
     */
    private float totalPlayerReward = 0.0f;
    private float totalCooperativeReward = 0.0f;
    private float totalExternalReward = 0.0f;

    public RewardCalculator() {
        this.accumulatedRewards = new ConcurrentHashMap<>();
        this.totalReward = 0.0f;
        this.stepCount = 0;

        this.playerInputTracker = PlayerInputTracker.getInstance();
        this.recentRewardContexts = new ConcurrentLinkedQueue<>();

        this.lastPositiveRewardTime = new AtomicLong(System.currentTimeMillis());
        // Daemon thread so the scheduler never keeps the JVM alive on its own, at slightly below
        // normal priority.
        this.penaltyScheduler = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "RewardCalculator-PenaltyScheduler");
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        });

        // The first check runs 3 seconds after construction, measured against the construction
        // time stored just above.
        startAutoPenaltyTimer();

        ReinforceMC.LOGGER.info("RewardCalculator initialized with contextual reward attribution and auto-penalty system ({}s interval, {} penalty)",
                PENALTY_INTERVAL_SECONDS, NO_REWARD_PENALTY);
    }


    public void setLastAIAction(String actionName) {
        this.lastAIAction = actionName;
    }

    /**
     * The description is the type's string form, a colon and the item, so an empty item leaves a
     * trailing colon; these strings are what adjustConfidenceBasedOnContext searches for keywords.
     */
    public void addRewardWithContext(RewardType type, String item) {
        float rawReward = calculateReward(type, item);
        RewardContext context = analyzeRewardContext(rawReward, type.toString() + ":" + item);
        addRewardWithContext(context);
    }

    /**
     * Synchronized so that event callers and the penalty thread never interleave updates to the
     * totals, the map and the step count.
     */
    public synchronized void addRewardWithContext(RewardContext context) {
        float adjustedReward = context.getAdjustedReward();
        String rewardKey = context.getDescription() + "_" + context.getSource();

        totalReward += adjustedReward;
        accumulatedRewards.merge(rewardKey, adjustedReward, Float::sum);
        stepCount++;

        updateRewardStatsBySource(context);
        addToContextHistory(context);

        // Only a positive reward whose key is not the penalty's resets the idle clock; a zero
        // reward, such as one returned when no template matches, still counts as a step but does
        // not hold off the penalty.
        if (adjustedReward > 0 && !rewardKey.contains("AUTO_PENALTY")) {
            lastPositiveRewardTime.set(System.currentTimeMillis());
        }

        // Rewards whose magnitude is 0.1 or below are not logged, which includes every
        // auto-penalty at -0.04.
        if (Math.abs(adjustedReward) > 0.1f) {
            ReinforceMC.LOGGER.debug("Contextual Reward: {} from {} | Context: {}",
                    String.format("%.3f", adjustedReward), rewardKey, context);
        }

        // Log important attributions for imitation learning
        if (context.isGoodForImitation()) {
            ReinforceMC.LOGGER.info("Imitation Learning Opportunity: {} | Player Actions: {}",
                    context.getDescription(), context.getRelatedPlayerActions().size());
        }
    }

    /**
     * Chooses a source and base confidence from two facts: whether the tracker returns player
     * actions for this moment and whether an AI action is recorded. Player and AI gives
     * COOPERATIVE 0.7 if the player is active, else MIXED 0.5; player only gives PLAYER_ACTION
     * 0.9; AI only gives AI_ACTION 0.8; neither gives EXTERNAL 0.6.
     */
    private RewardContext analyzeRewardContext(float rawReward, String description) {
        long rewardTime = System.currentTimeMillis();

        // Get related player actions within timeframe
        List<PlayerInputTracker.InputAction> relatedPlayerActions =
                playerInputTracker.getActionsForReward(rewardTime);

        // Determine reward source based on context
        RewardContext.RewardSource source;
        float confidence;

        if (!relatedPlayerActions.isEmpty()) {
            // Check if player actions are likely related to the reward
            if (lastAIAction != null) {
                // Both AI and player actions present - could be cooperative or conflicting
                if (playerInputTracker.isPlayerActive()) {
                    source = RewardContext.RewardSource.COOPERATIVE;
                    confidence = 0.7f;
                } else {
                    source = RewardContext.RewardSource.MIXED;
                    confidence = 0.5f;
                }
            } else {
                // Only player actions - pure player reward
                source = RewardContext.RewardSource.PLAYER_ACTION;
                confidence = 0.9f; // High confidence for pure player actions
            }
        } else if (lastAIAction != null) {
            // Only AI action - pure AI reward
            source = RewardContext.RewardSource.AI_ACTION;
            confidence = 0.8f;
        } else {
            // No relevant input - external factor (environment, other players, server)
            source = RewardContext.RewardSource.EXTERNAL;
            confidence = 0.6f;
        }

        // Adjust confidence based on reward type and player action correlation
        confidence = adjustConfidenceBasedOnContext(confidence, description, relatedPlayerActions);

        return RewardContext.builder()
                .source(source)
                .confidence(confidence)
                .description(description)
                .playerActions(relatedPlayerActions)
                .aiAction(lastAIAction)
                .rawReward(rawReward)
                .build();
    }

    /**
     * The keyword checks are independent, so several can raise the same value in order, each
     * capped (0.95, 0.9, 0.95), before the age decay and a final clamp to 0.1..0.95. Example:
     * PLAYER_ACTION 0.9 on "KILL_MOB:zombie" with an LMB press becomes min(0.95, 1.1) = 0.95.
     * Every boost needs matching player actions, so AI-only and external rewards keep their base
     * confidence unless the decay changes it.
     */
    private float adjustConfidenceBasedOnContext(float baseConfidence, String description,
                                                 List<PlayerInputTracker.InputAction> playerActions) {
        float confidence = baseConfidence;
        // Increase confidence for combat actions with player input
        if (description.contains("KILL") || description.contains("ATTACK") || description.contains("DAMAGE")) {
            boolean hasRelevantPlayerAction = playerActions.stream()
                    .anyMatch(action -> action.actionName.equals("LMB") || action.actionName.equals("Space"));
            if (hasRelevantPlayerAction) {
                confidence = Math.min(0.95f, confidence + 0.2f);
            }
        }
        // Increase confidence for movement with movement keys
        if (description.contains("MOVE") || description.contains("JUMP")) {
            boolean hasMovementKeys = playerActions.stream()
                    .anyMatch(action -> action.actionName.matches("[WASD]|Space"));
            if (hasMovementKeys) {
                confidence = Math.min(0.9f, confidence + 0.15f);
            }
        }
        // Increase confidence for interaction actions
        if (description.contains("USE_ITEM") || description.contains("OPEN") || description.contains("INTERACT")) {
            boolean hasInteractionKeys = playerActions.stream()
                    .anyMatch(action -> action.actionName.matches("[EFQ]|RMB"));
            if (hasInteractionKeys) {
                confidence = Math.min(0.95f, confidence + 0.25f);
            }
        }
        // Decrease confidence if player actions are too old
        if (!playerActions.isEmpty()) {
            // Mean age in whole milliseconds (integer division), measured against the current time
            // at each action.
            long avgActionAge = playerActions.stream()
                    .mapToLong(action -> System.currentTimeMillis() - action.timestamp)
                    .sum() / playerActions.size();

            if (avgActionAge > 1000) { // Older than 1 second
                // The cut is age/5000, capped at 30%, and reaches the cap at 1500 ms. For example,
                // an average of 1200 ms multiplies confidence by 0.76, and anything from 1500 ms
                // up multiplies it by 0.7.
                confidence *= (1.0f - Math.min(0.3f, avgActionAge / 5000.0f));
            }
        }

        // The floor of 0.1 means confidence never scales an adjusted reward all the way to zero.
        return Math.max(0.1f, Math.min(0.95f, confidence));
    }

    private void updateRewardStatsBySource(RewardContext context) {
        float reward = context.getAdjustedReward();

        switch (context.getSource()) {
            case AI_ACTION -> totalAIReward += reward;
            case PLAYER_ACTION -> totalPlayerReward += reward;
            case COOPERATIVE -> totalCooperativeReward += reward;
            case EXTERNAL, MIXED, UNKNOWN -> totalExternalReward += reward;
        }
    }

    private void addToContextHistory(RewardContext context) {
        recentRewardContexts.offer(context);
        while (recentRewardContexts.size() > MAX_REWARD_CONTEXT_HISTORY) {
            recentRewardContexts.poll();
        }
    }

    /**
     * Works on a snapshot copy of the queue and returns up to count entries, newest first; a count
     * of zero or less yields an empty list.
     */
    public List<RewardContext> getRecentRewardContexts(int count) {
        List<RewardContext> all = new ArrayList<>(recentRewardContexts);
        List<RewardContext> recent = new ArrayList<>();

        // Walk from the newest context backwards, newest first
        for (int i = all.size() - 1; i >= 0 && recent.size() < count; i--) {
            recent.add(all.get(i));
        }

        return recent;
    }

    public List<RewardContext> getImitationLearningExamples() {
        return recentRewardContexts.stream()
                .filter(RewardContext::isGoodForImitation)
                .collect(ArrayList::new, (list, context) -> list.add(0, context), ArrayList::addAll);
    }

    public Map<String, Float> getRewardAttributionStats() {
        Map<String, Float> stats = new HashMap<>();
        stats.put("AI_REWARD", totalAIReward);
        stats.put("PLAYER_REWARD", totalPlayerReward);
        stats.put("COOPERATIVE_REWARD", totalCooperativeReward);
        stats.put("EXTERNAL_REWARD", totalExternalReward);
        stats.put("TOTAL_REWARD", totalReward);

        // Percentages are left out when the total is zero. Penalties are negative, so shares can
        // exceed 100 or go negative: AI 1.0 and external -0.5 give a total of 0.5 and
        // AI_PERCENTAGE 200.
        if (totalReward != 0) {
            stats.put("AI_PERCENTAGE", (totalAIReward / totalReward) * 100);
            stats.put("PLAYER_PERCENTAGE", (totalPlayerReward / totalReward) * 100);
            stats.put("COOPERATIVE_PERCENTAGE", (totalCooperativeReward / totalReward) * 100);
            stats.put("EXTERNAL_PERCENTAGE", (totalExternalReward / totalReward) * 100);
        }

        return stats;
    }

    /**
     * Cancels any previous task without interrupting it, then schedules checks at a fixed 3-second
     * rate.
     */
    private void startAutoPenaltyTimer() {
        if (penaltyTask != null && !penaltyTask.isDone()) {
            penaltyTask.cancel(false);
        }

        penaltyTask = penaltyScheduler.scheduleAtFixedRate(() -> {
            // The catch keeps the task scheduled, since scheduleAtFixedRate stops all future runs
            // once a run throws.
            try {
                if (penaltySystemEnabled) {
                    long currentTime = System.currentTimeMillis();
                    long timeSinceLastPositive = currentTime - lastPositiveRewardTime.get();

                    // The penalty does not reset the clock, so while no positive reward arrives
                    // one penalty is added on every tick. With the last positive reward at time 0,
                    // penalties land at about 3 s, 6 s, 9 s and so on.
                    if (timeSinceLastPositive >= PENALTY_INTERVAL_SECONDS * 1000) {
                        // Create a penalty context that explains this is external
                        RewardContext penaltyContext = RewardContext.builder()
                                .source(RewardContext.RewardSource.EXTERNAL)
                                .confidence(1.0f)
                                .description("AUTO_PENALTY:no_positive_reward")
                                .rawReward(NO_REWARD_PENALTY)
                                .build();

                        // Goes through the normal path, so each penalty raises stepCount, lowers
                        // the external total and enters the history.
                        addRewardWithContext(penaltyContext);

                        ReinforceMC.LOGGER.debug("Applied auto-penalty: {} (no positive reward for {}s)",
                                NO_REWARD_PENALTY, timeSinceLastPositive / 1000.0);
                    }
                }
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Error in auto-penalty timer", e);
            }
        }, PENALTY_INTERVAL_SECONDS, PENALTY_INTERVAL_SECONDS, TimeUnit.SECONDS);

        ReinforceMC.LOGGER.debug("Auto-penalty timer started");
    }

    /**
     * Disabling only skips the body of each tick; the scheduled task keeps running.
     */
    public void setPenaltySystemEnabled(boolean enabled) {
        this.penaltySystemEnabled = enabled;
        ReinforceMC.LOGGER.info("Auto-penalty system {}", enabled ? "enabled" : "disabled");
    }

    public boolean isPenaltySystemEnabled() {
        return penaltySystemEnabled;
    }

    /**
     * Returns 0 when there is no config manager or no template named by the current config;
     * otherwise it returns the template's value for this type and item.
     */
    public float calculateReward(RewardType type, String item) {
        ConfigManager configManager = ReinforceMC.getConfigManager();
        if (configManager == null) {
            return 0.0f;
        }

        String currentTemplateName = configManager.getMainConfig().getCurrentTemplate();
        RewardTemplate currentTemplate = getCurrentTemplate(currentTemplateName);

        if (currentTemplate == null) {
            return 0.0f;
        }

        return currentTemplate.getReward(type, item);
    }

    public void addReward(RewardType type, String item) {
        addRewardWithContext(type, item);
    }

    /**
     * The given number is the raw reward and the source string becomes the description, so its
     * wording decides which keyword boosts apply.
     */
    public void addReward(float reward, String source) {
        RewardContext context = analyzeRewardContext(reward, source);
        addRewardWithContext(context);
    }

    public float getTotalReward() {
        return totalReward;
    }

    public float getAverageReward() {
        return stepCount > 0 ? totalReward / stepCount : 0.0f;
    }

    public Map<String, Float> getAccumulatedRewards() {
        return new ConcurrentHashMap<>(accumulatedRewards);
    }

    /**
     * Clears lastAIAction, so until it is set again rewards with no player input are EXTERNAL and
     * scaled by 0.1. It also restarts the idle clock so a penalty does not fire straight after a
     * reset.
     */
    public void resetRewards() {
        totalReward = 0.0f;
        stepCount = 0;
        accumulatedRewards.clear();
        recentRewardContexts.clear();

        // Reset attribution stats
        totalAIReward = 0.0f;
        totalPlayerReward = 0.0f;
        totalCooperativeReward = 0.0f;
        totalExternalReward = 0.0f;

        lastAIAction = null;
        lastPositiveRewardTime.set(System.currentTimeMillis());
        ReinforceMC.LOGGER.debug("Rewards and context tracking reset");
    }

    public int getStepCount() {
        return stepCount;
    }

    /**
     * First template whose name equals the argument; a null name matches none and yields null.
     */
    private RewardTemplate getCurrentTemplate(String templateName) {
        ConfigManager configManager = ReinforceMC.getConfigManager();
        if (configManager == null) {
            return null;
        }

        return configManager.getRewardTemplates().stream()
                .filter(template -> template.getName().equals(templateName))
                .findFirst()
                .orElse(null);
    }

    public void onKillPlayer() {
        addRewardWithContext(RewardType.KILL_PLAYER, "");
    }

    public void onKillMob(String mobType) {
        addRewardWithContext(RewardType.KILL_MOB, mobType);
    }

    public void onBreakBlock(String blockType) {
        addRewardWithContext(RewardType.BREAK_BLOCK, blockType);
    }

    public void onPlaceBlock(String blockType) {
        addRewardWithContext(RewardType.PLACE_BLOCK, blockType);
    }

    public void onEatFood(String foodType) {
        addRewardWithContext(RewardType.EAT_FOOD, foodType);
    }

    /**
     * Scales the base by damage/20, capped at 1: damage 5 gives a quarter of the base. The fixed
     * description contains "DAMAGE", so the combat boost can apply.
     */
    public void onTakeDamage(float damage) {
        float baseReward = calculateReward(RewardType.TAKE_DAMAGE, "");
        float scaledReward = baseReward * Math.min(damage / 20.0f, 1.0f);

        RewardContext context = analyzeRewardContext(scaledReward, "TAKE_DAMAGE:scaled");
        addRewardWithContext(context);
    }

    public void onDeath() {
        addRewardWithContext(RewardType.DEATH, "");
    }

    public void onFallDamage(float distance) {
        float baseReward = calculateReward(RewardType.FALL_DAMAGE, "");
        // A 25-block fall is capped at the full base value; a 5-block fall gives half of it.
        float scaledReward = baseReward * Math.min(distance / 10.0f, 1.0f);

        RewardContext context = analyzeRewardContext(scaledReward, "FALL_DAMAGE:scaled");
        addRewardWithContext(context);
    }

    /**
     * Skips entirely when the base is zero, so no step is counted. The factor distance/100 is
     * capped at 0.1, reached at 10 blocks, so one call never adds more than a tenth of the base.
     */
    public void onMoveDistance(float distance) {
        float baseReward = calculateReward(RewardType.MOVE_DISTANCE, "");
        if (baseReward != 0) {
            float scaledReward = baseReward * Math.min(distance / 100.0f, 0.1f);

            RewardContext context = analyzeRewardContext(scaledReward, "MOVE_DISTANCE:scaled");
            addRewardWithContext(context);
        }
    }

    public void onJump() {
        addRewardWithContext(RewardType.JUMP, "");
    }

    public void onAttack() {
        addRewardWithContext(RewardType.ATTACK, "");
    }

    public void onUseItem(String itemType) {
        addRewardWithContext(RewardType.USE_ITEM, itemType);
    }

    public void onOpenContainer(String containerType) {
        addRewardWithContext(RewardType.OPEN_CONTAINER, containerType);
    }

    public void onCraftItem(String itemType) {
        addRewardWithContext(RewardType.CRAFT_ITEM, itemType);
    }

    public void onGainXP(int xpAmount) {
        float baseReward = calculateReward(RewardType.GAIN_XP, "");
        if (baseReward != 0) {
            // Scales by xp/100, capped at 1: 50 XP gives half the base and 100 or more gives all
            // of it.
            float scaledReward = baseReward * Math.min(xpAmount / 100.0f, 1.0f);

            RewardContext context = analyzeRewardContext(scaledReward, "GAIN_XP:scaled");
            addRewardWithContext(context);
        }
    }

    public void onChangeDimension(String dimensionType) {
        addRewardWithContext(RewardType.CHANGE_DIMENSION, dimensionType);
    }

    public void onInteractWithEntity(String entityType) {
        addRewardWithContext(RewardType.INTERACT_WITH_ENTITY, entityType);
    }

    public void onPickupItem(String itemType) {
        addRewardWithContext(RewardType.PICKUP_ITEM, itemType);
    }

    public void onDropItem(String itemType) {
        addRewardWithContext(RewardType.DROP_ITEM, itemType);
    }

    public void onLevelUp(int newLevel) {
        // The item string is "level:" followed by the number, so a template entry must match that
        // text or use an empty item to match every level.
        addRewardWithContext(RewardType.LEVEL_UP, "level:" + newLevel);
    }

    /**
     * Same value as getTotalReward; resetAccumulatedReward likewise just calls resetRewards.
     */
    public float getAccumulatedReward() {
        return totalReward;
    }

    public void resetAccumulatedReward() {
        resetRewards();
    }

    public long getTimeSinceLastPositiveReward() {
        return System.currentTimeMillis() - lastPositiveRewardTime.get();
    }

    /**
     * Clears the flag first so a tick that is already queued skips its body. It then cancels the
     * task, waits up to one second for the thread and forces it down if it is still running,
     * restoring the interrupt flag if the wait is interrupted.
     */
    public void shutdown() {
        penaltySystemEnabled = false;

        if (penaltyTask != null && !penaltyTask.isDone()) {
            penaltyTask.cancel(false);
        }

        if (penaltyScheduler != null && !penaltyScheduler.isShutdown()) {
            penaltyScheduler.shutdown();
            try {
                if (!penaltyScheduler.awaitTermination(1, TimeUnit.SECONDS)) {
                    penaltyScheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                penaltyScheduler.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }

        ReinforceMC.LOGGER.info("RewardCalculator with contextual attribution shut down successfully");
    }
}
