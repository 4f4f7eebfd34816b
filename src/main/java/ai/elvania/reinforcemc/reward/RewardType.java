package ai.elvania.reinforcemc.reward;

/**
 * Game events a reward template can value. toString() stays the constant name, because
 * RewardCalculator builds its "TYPE:item" descriptions from it.
 */
public enum RewardType {
    KILL_PLAYER("Kill Player"),
    KILL_MOB("Kill Mob"),
    BREAK_BLOCK("Break Block"),
    PLACE_BLOCK("Place Block"),
    EAT_FOOD("Eat Food"),
    TAKE_DAMAGE("Take Damage"),
    DEATH("Death"),
    FALL_DAMAGE("Fall Damage"),
    MOVE_DISTANCE("Move Distance"),
    JUMP("Jump"),
    ATTACK("Attack"),
    USE_ITEM("Use Item"),
    OPEN_CONTAINER("Open Container"),
    CRAFT_ITEM("Craft Item"),
    GAIN_XP("Gain XP"),
    CHANGE_DIMENSION("Dimension"),
    INTERACT_WITH_ENTITY("Interact"),
    PICKUP_ITEM("Pickup Item"),
    DROP_ITEM("Drop Item"),
    LEVEL_UP("Level Up"),
    CUSTOM("Custom");
    
    /**
     * Short enough for the 80 px type button on the reward screen.
     */
    private final String displayName;
    
    RewardType(String displayName) {
        this.displayName = displayName;
    }
    
    public String getDisplayName() {
        return displayName;
    }
}
