package ai.elvania.reinforcemc.reward;

/**
 * A single reward entry with type, target item, and reward value
 */
public class RewardEntry {
    private RewardType type;
    private String item;
    private float reward;

    // Default constructor
    public RewardEntry() {
        this.type = RewardType.CUSTOM;
        this.item = "";
        this.reward = 0.0f;
    }

    public RewardEntry(RewardType type, String item, float reward) {
        this.type = type;
        this.item = item;
        // Rewards are clamped to [-1, 1]. The setter applies the same clamp.
        this.reward = Math.max(-1.0f, Math.min(1.0f, reward));
    }

    /**
     * Checks if this reward entry matches the given type and item
     */
    public boolean matches(RewardType type, String item) {
        if (this.type != type) {
            return false;
        }

        // If no specific item is set, it matches all items of this type
        if (this.item.isEmpty()) {
            return true;
        }

        // Check for exact match
        if (this.item.equals(item)) {
            return true;
        }

        // Check for category match
        if (this.item.startsWith("category:")) {
            // 9 is the length of "category:", so the rest of the string is the category name.
            String category = this.item.substring(9);
            return ItemCategories.isInCategory(item, category);
        }

        return false;
    }

    /**
     * Creates a copy of this reward entry
     */
    public RewardEntry copy() {
        return new RewardEntry(this.type, this.item, this.reward);
    }

    /**
     * Gets a display string for this reward entry
     */
    public String getDisplayText() {
        StringBuilder sb = new StringBuilder();
        sb.append(type.getDisplayName());

        if (!item.isEmpty()) {
            sb.append(" - ");
            if (item.startsWith("category:")) {
                sb.append("Category: ").append(item.substring(9));
            } else {
                sb.append(item);
            }
        }

        sb.append(" (").append(String.format("%.2f", reward)).append(")");
        return sb.toString();
    }

    // Getters and setters
    public RewardType getType() {
        return type;
    }

    public void setType(RewardType type) {
        this.type = type;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public float getReward() {
        return reward;
    }

    public void setReward(float reward) {
        this.reward = Math.max(-1.0f, Math.min(1.0f, reward));
    }

    @Override
    public String toString() {
        return getDisplayText();
    }
}
