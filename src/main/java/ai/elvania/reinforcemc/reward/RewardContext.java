/*
 * Holds one reward event: who it is attributed to, how sure that attribution is, the raw value,
 * and the value after scaling by source and confidence, plus the player inputs and AI action
 * recorded with it. The constructor clamps confidence to 0..1, stamps the creation time and
 * computes the adjusted reward once. The Builder fills in UNKNOWN, 0.5, an empty description and
 * null actions for anything not set. The predicates and getTrainingWeight let callers sort
 * contexts into imitation and reinforcement-learning data.
 */
package ai.elvania.reinforcemc.reward;

import ai.elvania.reinforcemc.input.PlayerInputTracker;

import java.util.List;

/**
 * Reward context data structure with detailed attribution information
 */
public class RewardContext {
    public enum RewardSource {
        AI_ACTION,      // Clearly from AI action
        PLAYER_ACTION,  // Clearly from player action
        COOPERATIVE,    // Could be both AI and player
        EXTERNAL,       // Environment, other players, server mechanics
        MIXED,          // Mixed signals
        UNKNOWN         // Cannot determine source
    }

    private final RewardSource source;
    private final float confidence; // 0.0-1.0, how sure we are about the source
    private final long timestamp;
    private final String description;
    /**
     * Stored as passed without copying; it is null when the builder was not given actions, as for
     * the auto-penalty.
     */
    private final List<PlayerInputTracker.InputAction> relatedPlayerActions;
    private final String relatedAIAction;
    private final float rawReward;
    private final float adjustedReward; // After source-based adjustments

    public RewardContext(RewardSource source, float confidence, String description,
                         List<PlayerInputTracker.InputAction> relatedPlayerActions,
                         String relatedAIAction, float rawReward) {
        this.source = source;
        // Clamped so later multiplications never raise or flip a reward; a builder value of 1.3
        // becomes 1.0.
        this.confidence = Math.max(0.0f, Math.min(1.0f, confidence));
        // Time of construction, not of the game event itself.
        this.timestamp = System.currentTimeMillis();
        this.description = description;
        this.relatedPlayerActions = relatedPlayerActions;
        this.relatedAIAction = relatedAIAction;
        this.rawReward = rawReward;

        // Calculate adjusted reward based on source
        this.adjustedReward = calculateAdjustedReward();
    }

    /**
     * Each source applies its own factor times confidence. EXTERNAL -0.4 at confidence 1.0 gives
     * -0.04; MIXED 1.0 at 0.5 gives 1.0 * 0.5 * 0.5 = 0.25. The default branch covers none of the
     * current constants.
     */
    private float calculateAdjustedReward() {
        return switch (this.source) {
            case AI_ACTION -> this.rawReward * this.confidence;
            case PLAYER_ACTION -> this.rawReward * 1.0f * this.confidence;
            case COOPERATIVE -> this.rawReward * 1.0f * this.confidence;
            case EXTERNAL -> this.rawReward * 0.1f * this.confidence;
            case MIXED -> this.rawReward * 0.5f * this.confidence;
            case UNKNOWN -> this.rawReward * 0.2f * this.confidence;
            default -> this.rawReward * this.confidence;
        };
    }

    /**
     * Requires strictly more than 0.6 confidence and a positive raw reward, so a COOPERATIVE 0.7
     * reward qualifies, but that same reward with a 0.7 age factor (0.49) does not.
     */
    public boolean isGoodForImitation() {
        return (this.source == RewardSource.PLAYER_ACTION ||
                this.source == RewardSource.COOPERATIVE) &&
                this.confidence > 0.6f &&
                this.rawReward > 0.0f;
    }

    /**
     * Unlike imitation, this ignores the sign of the reward, so penalties also qualify.
     */
    public boolean isGoodForRLTraining() {
        return (this.source == RewardSource.AI_ACTION ||
                this.source == RewardSource.COOPERATIVE) &&
                this.confidence > 0.4f;
    }

    /**
     * Weight is confidence times a source factor: COOPERATIVE at 0.7 gives 0.56 and PLAYER_ACTION
     * at 0.9 gives 0.36.
     */
    public float getTrainingWeight() {
        float baseWeight = this.confidence;

        return switch (this.source) {
            case AI_ACTION -> baseWeight * 1.0f;
            case PLAYER_ACTION -> baseWeight * 0.4f;
            case COOPERATIVE -> baseWeight * 0.8f;
            case EXTERNAL -> baseWeight * 0.2f;
            case MIXED -> baseWeight * 0.6f;
            case UNKNOWN -> baseWeight * 0.1f;
            default -> baseWeight * 0.3f;
        };
    }

    public RewardSource getSource() {
        return this.source;
    }

    public float getConfidence() {
        return this.confidence;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the stored list itself, which may be null.
     */
    public List<PlayerInputTracker.InputAction> getRelatedPlayerActions() {
        return this.relatedPlayerActions;
    }

    public String getRelatedAIAction() {
        return this.relatedAIAction;
    }

    public float getRawReward() {
        return this.rawReward;
    }

    public float getAdjustedReward() {
        return this.adjustedReward;
    }

    @Override
    public String toString() {
        // Null player actions print as 0 and a null AI action prints as "none".
        return String.format(
                "RewardContext{source=%s, confidence=%.2f, reward=%.2f->%.2f, desc='%s', playerActions=%d, aiAction='%s'}",
                source, confidence, rawReward, adjustedReward, description,
                relatedPlayerActions != null ? relatedPlayerActions.size() : 0,
                relatedAIAction != null ? relatedAIAction : "none"
        );
    }

    public static class Builder {
        private RewardSource source = RewardSource.UNKNOWN;
        private float confidence = 0.5f;
        private String description = "";
        private List<PlayerInputTracker.InputAction> relatedPlayerActions = null;
        private String relatedAIAction = null;
        private float rawReward = 0.0f;

        public Builder source(RewardSource source) {
            this.source = source;
            return this;
        }

        public Builder confidence(float confidence) {
            this.confidence = confidence;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder playerActions(List<PlayerInputTracker.InputAction> actions) {
            this.relatedPlayerActions = actions;
            return this;
        }

        public Builder aiAction(String action) {
            this.relatedAIAction = action;
            return this;
        }

        public Builder rawReward(float reward) {
            this.rawReward = reward;
            return this;
        }

        /**
         * Each call creates a new context with a fresh timestamp, so one builder can produce
         * several contexts.
         */
        public RewardContext build() {
            return new RewardContext(source, confidence, description, relatedPlayerActions, relatedAIAction, rawReward);
        }
    }

    public static Builder builder() {
        return new Builder();
    }
}
