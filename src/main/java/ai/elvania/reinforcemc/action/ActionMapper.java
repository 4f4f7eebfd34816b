package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.AvailableKeysConfig;
import ai.elvania.reinforcemc.config.TrainingConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.lwjgl.glfw.GLFW;

/**
 * Maps action names to inputs and keeps the list of actions the agent may use.
 * The list follows AvailableKeysConfig in a fixed order (the legacy 7 actions first),
 * so the network output index i is the i-th available action.
 */
public class ActionMapper {
    private static final Map<String, Integer> KEY_MAPPINGS = new LinkedHashMap<>();
    private static final Map<String, Integer> MOUSE_MAPPINGS = new LinkedHashMap<>();
    private static final List<String> MOUSE_MOVEMENT_ACTIONS =
        Collections.unmodifiableList(Arrays.asList("LOOK_UP", "LOOK_DOWN", "LOOK_LEFT", "LOOK_RIGHT"));
    private static final List<String> CUSTOM_ACTIONS =
        Collections.unmodifiableList(Arrays.asList("AIM_NEAREST_PLAYER", "AIM_NEAREST_MOB", "SMART_AUTO_PEARL", "AUTOMANCE"));
    
    static {
        // Порядок как у legacy констант ActionExecutor: W, S, A, D, прыжок, присед, бег
        KEY_MAPPINGS.put("W", GLFW.GLFW_KEY_W);
        KEY_MAPPINGS.put("S", GLFW.GLFW_KEY_S);
        KEY_MAPPINGS.put("A", GLFW.GLFW_KEY_A);
        KEY_MAPPINGS.put("D", GLFW.GLFW_KEY_D);
        KEY_MAPPINGS.put("SPACE", GLFW.GLFW_KEY_SPACE);
        KEY_MAPPINGS.put("SHIFT", GLFW.GLFW_KEY_LEFT_SHIFT);
        KEY_MAPPINGS.put("CTRL", GLFW.GLFW_KEY_LEFT_CONTROL);
        MOUSE_MAPPINGS.put("LMB", GLFW.GLFW_MOUSE_BUTTON_LEFT);
        MOUSE_MAPPINGS.put("RMB", GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }
    
    private volatile AvailableKeysConfig availableKeysConfig = new AvailableKeysConfig();
    private volatile List<String> availableActions = Collections.emptyList();
    
    public ActionMapper() {
        loadConfiguration();
    }
    
    /**
     * Re-reads AvailableKeysConfig from ConfigManager and rebuilds the available action list.
     * Before the ConfigManager exists the defaults are used.
     */
    public void loadConfiguration() {
        if (ReinforceMC.getConfigManager() != null) {
            availableKeysConfig = ReinforceMC.getConfigManager().getMainConfig().getAvailableKeysConfig();
        }
        
        List<String> actions = new ArrayList<>();
        List<String> all = new ArrayList<>(KEY_MAPPINGS.keySet());
        all.addAll(MOUSE_MAPPINGS.keySet());
        all.addAll(MOUSE_MOVEMENT_ACTIONS);
        all.addAll(CUSTOM_ACTIONS);
        for (String action : all) {
            if (isEnabledInConfig(action)) {
                actions.add(action);
            }
        }
        
        if (!actions.equals(availableActions)) {
            ReinforceMC.LOGGER.info("Available actions updated: {} -> {} {}", availableActions.size(), actions.size(), actions);
        }
        availableActions = Collections.unmodifiableList(actions);
    }
    
    private boolean isEnabledInConfig(String action) {
        AvailableKeysConfig c = availableKeysConfig;
        switch (action) {
            case "W": return c.isKeyW();
            case "A": return c.isKeyA();
            case "S": return c.isKeyS();
            case "D": return c.isKeyD();
            case "SPACE": return c.isKeySpace();
            case "SHIFT": return c.isKeyShift();
            case "CTRL": return c.isKeyCtrl();
            case "LMB": return c.isMouseLeft();
            case "RMB": return c.isMouseRight();
            case "LOOK_UP": return c.isLookUp();
            case "LOOK_DOWN": return c.isLookDown();
            case "LOOK_LEFT": return c.isLookLeft();
            case "LOOK_RIGHT": return c.isLookRight();
            case "AIM_NEAREST_PLAYER": return c.isAimAtNearestPlayerEnabled();
            case "AIM_NEAREST_MOB": return c.isAimAtNearestMobEnabled();
            case "SMART_AUTO_PEARL": return c.isSmartAutoPearlEnabled();
            case "AUTOMANCE": return c.isAutoManceEnabled();
            default: return false;
        }
    }
    
    public List<String> getAvailableActions() {
        return availableActions;
    }
    
    public boolean isActionAvailable(String action) {
        return availableActions.contains(action);
    }
    
    /**
     * Порог активации по категории, как в RLEpisodeManager.getActionIntensity:
     * LOOK_* - камера, LMB/RMB - мышь, остальное - клавиши
     */
    public float getActivationThreshold(String action) {
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        if (action.startsWith("LOOK_")) {
            return config.getCameraActionThreshold();
        } else if (action.equals("LMB") || action.equals("RMB")) {
            return config.getMouseActionThreshold();
        }
        return config.getKeyActionThreshold();
    }
    
    /** Action name to GLFW key code */
    public Map<String, Integer> getKeyMappings() {
        return KEY_MAPPINGS;
    }
    
    /** Action name to GLFW mouse button */
    public Map<String, Integer> getMouseMappings() {
        return MOUSE_MAPPINGS;
    }
    
    public List<String> getMouseMovementActions() {
        return MOUSE_MOVEMENT_ACTIONS;
    }
    
    public int getActionCount() {
        return availableActions.size();
    }
    
    public String getActionName(int actionIndex) {
        List<String> actions = availableActions;
        if (actionIndex < 0 || actionIndex >= actions.size()) {
            return "UNKNOWN_" + actionIndex;
        }
        return actions.get(actionIndex);
    }
    
    public AvailableKeysConfig getAvailableKeysConfig() {
        return availableKeysConfig;
    }
}
