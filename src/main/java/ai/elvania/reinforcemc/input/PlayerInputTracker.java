/*
 * Records the human player's keyboard, mouse-button and mouse-motion inputs into a bounded,
 * age-pruned queue and turns them into reward-attribution windows and a ten-value feature vector.
 * Forge input events reach the static handlers, which forward to the single shared instance. The
 * record methods append through addAction and keep the pressed-name set and press-time map in step
 * with press and release events. Every query compares stored timestamps against the wall clock at
 * the moment of the call, so the same history gives different answers as time passes.
 */
package ai.elvania.reinforcemc.input;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.Minecraft;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

/**
 * Tracks all human player inputs for reward context attribution.
 */
@Mod.EventBusSubscriber(modid = "reinforcemc", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class PlayerInputTracker {
    
    /**
     * Category stored on each InputAction; getActivityStats counts recent actions per category.
     */
    public enum InputType {
        KEYBOARD,
        MOUSE_BUTTON,
        MOUSE_MOVEMENT
    }
    
    /**
     * Immutable record of one input whose timestamp is taken from the wall clock at construction,
     * which is what all the window queries compare against.
     */
    public static class InputAction {
        public final InputType type;
        public final String actionName;
        public final long timestamp;
        public final boolean pressed;
        public final float intensity; // For mouse movement or analog inputs
        
        /**
         * Key and button actions use an intensity of 1.0, while movements carry their measured
         * length.
         */
        public InputAction(InputType type, String actionName, boolean pressed) {
            this(type, actionName, pressed, 1.0f);
        }
        
        public InputAction(InputType type, String actionName, boolean pressed, float intensity) {
            this.type = type;
            this.actionName = actionName;
            this.timestamp = System.currentTimeMillis();
            this.pressed = pressed;
            this.intensity = intensity;
        }
        
        @Override
        public String toString() {
            return String.format("InputAction{%s:%s %s @%d}", 
                type, actionName, pressed ? "PRESS" : "RELEASE", timestamp);
        }
    }
    
    /**
     * Created eagerly; the static event handlers write only to this instance, so callers must go
     * through getInstance to see the same history.
     */
    private static final PlayerInputTracker INSTANCE = new PlayerInputTracker();
    
    /**
     * Oldest first because offer appends at the tail; addAction relies on this order to prune from
     * the head.
     */
    private final Queue<InputAction> recentActions = new ConcurrentLinkedQueue<>();
    private static final int MAX_HISTORY_SIZE = 200; // Keep last 200 actions
    /**
     * Used as the look-back window in getActionsForReward and, doubled to 4000 ms, as the age at
     * which addAction drops entries.
     */
    private static final long ACTION_RELEVANCE_TIME = 2000; // 2 seconds for reward attribution
    
    // Current state tracking
    private final Set<String> currentlyPressed = ConcurrentHashMap.newKeySet();
    /**
     * Press time per held input; entries are removed on release, so isPlayerActive and
     * getTimeSinceLastInput only see inputs still held.
     */
    private final Map<String, Long> keyPressTimes = new ConcurrentHashMap<>();
    
    // Mouse movement tracking
    private double lastMouseX = 0, lastMouseY = 0;
    /**
     * Zero means no significant movement recorded since start or the last clear.
     */
    private long lastMouseMoveTime = 0;
    
    // Key mappings
    private static final Map<Integer, String> KEY_NAMES = new HashMap<>();
    static {
        // Keys missing from this map are still recorded, under a generated name built in
        // recordKeyboardAction.
        KEY_NAMES.put(GLFW.GLFW_KEY_W, "W");
        KEY_NAMES.put(GLFW.GLFW_KEY_A, "A");
        KEY_NAMES.put(GLFW.GLFW_KEY_S, "S");
        KEY_NAMES.put(GLFW.GLFW_KEY_D, "D");
        KEY_NAMES.put(GLFW.GLFW_KEY_SPACE, "Space");
        KEY_NAMES.put(GLFW.GLFW_KEY_LEFT_SHIFT, "Shift");
        KEY_NAMES.put(GLFW.GLFW_KEY_LEFT_CONTROL, "Ctrl");
        KEY_NAMES.put(GLFW.GLFW_KEY_Q, "Q");
        KEY_NAMES.put(GLFW.GLFW_KEY_E, "E");
        KEY_NAMES.put(GLFW.GLFW_KEY_F, "F");
        KEY_NAMES.put(GLFW.GLFW_KEY_R, "R");
        KEY_NAMES.put(GLFW.GLFW_KEY_T, "T");
        KEY_NAMES.put(GLFW.GLFW_KEY_1, "1");
        KEY_NAMES.put(GLFW.GLFW_KEY_2, "2");
        KEY_NAMES.put(GLFW.GLFW_KEY_3, "3");
        KEY_NAMES.put(GLFW.GLFW_KEY_4, "4");
        KEY_NAMES.put(GLFW.GLFW_KEY_5, "5");
        KEY_NAMES.put(GLFW.GLFW_KEY_6, "6");
        KEY_NAMES.put(GLFW.GLFW_KEY_7, "7");
        KEY_NAMES.put(GLFW.GLFW_KEY_8, "8");
        KEY_NAMES.put(GLFW.GLFW_KEY_9, "9");
    }
    
    private PlayerInputTracker() {
        ReinforceMC.LOGGER.info("PlayerInputTracker initialized for reward context attribution");
    }
    
    public static PlayerInputTracker getInstance() {
        return INSTANCE;
    }
    
    /**
     * Record a key press/release for reward context.
     */
    public void recordKeyboardAction(int keyCode, boolean pressed) {
        // Unmapped keys are named "KEY_" plus the raw code, so one physical key always maps to the
        // same name.
        String keyName = KEY_NAMES.getOrDefault(keyCode, "KEY_" + keyCode);
        
        InputAction action = new InputAction(InputType.KEYBOARD, keyName, pressed);
        addAction(action);
        
        // Pressing an input that is already held overwrites its press time; a release removes it
        // from both collections even if no press was seen.
        if (pressed) {
            currentlyPressed.add(keyName);
            keyPressTimes.put(keyName, System.currentTimeMillis());
        } else {
            currentlyPressed.remove(keyName);
            keyPressTimes.remove(keyName);
        }
        
        ReinforceMC.LOGGER.debug("Player keyboard: {} {}", keyName, pressed ? "PRESS" : "RELEASE");
    }
    
    /**
     * Record a mouse button press/release for reward context.
     */
    public void recordMouseAction(int button, boolean pressed) {
        String buttonName = getMouseButtonName(button);
        
        InputAction action = new InputAction(InputType.MOUSE_BUTTON, buttonName, pressed);
        addAction(action);
        
        if (pressed) {
            currentlyPressed.add(buttonName);
            keyPressTimes.put(buttonName, System.currentTimeMillis());
        } else {
            currentlyPressed.remove(buttonName);
            keyPressTimes.remove(buttonName);
        }
        
        ReinforceMC.LOGGER.debug("Player mouse: {} {}", buttonName, pressed ? "PRESS" : "RELEASE");
    }
    
    /**
     * Record mouse movement for reward context.
     */
    public void recordMouseMovement(double deltaX, double deltaY) {
        long currentTime = System.currentTimeMillis();
        
        // Only record significant movements to avoid spam
        if (Math.abs(deltaX) > 1.0 || Math.abs(deltaY) > 1.0) {
            // Only movements with a component above 1.0 in magnitude reach here; intensity is the
            // Euclidean length, so deltas (3, 4) give 5.0.
            float intensity = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            // The larger axis picks the name and ties go to the vertical branch; deltas (3, 4)
            // give LOOK_DOWN because deltaY is positive.
            String movementType = Math.abs(deltaX) > Math.abs(deltaY) ? 
                (deltaX > 0 ? "LOOK_RIGHT" : "LOOK_LEFT") : 
                (deltaY > 0 ? "LOOK_DOWN" : "LOOK_UP");
            
            InputAction action = new InputAction(InputType.MOUSE_MOVEMENT, movementType, true, intensity);
            addAction(action);
            
            // Only significant movements refresh this time, so small jitter neither marks the
            // player active nor lifts feature 6.
            lastMouseMoveTime = currentTime;
            
            ReinforceMC.LOGGER.debug("Player mouse movement: {} (intensity: {})", movementType, intensity);
        }
        
        // Accumulated on every call, including movements too small to be recorded.
        lastMouseX += deltaX;
        lastMouseY += deltaY;
    }
    
    // Forge event handlers
    @SubscribeEvent
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        // Check if we're in a world; a held key's repeat events neither press nor release it
        if (Minecraft.func_71410_x().field_71439_g != null && event.getAction() != GLFW.GLFW_REPEAT) {
            // With repeats filtered out, any action other than a press is recorded as a release.
            INSTANCE.recordKeyboardAction(event.getKey(), event.getAction() == GLFW.GLFW_PRESS);
        }
    }
    
    @SubscribeEvent
    public static void onMouseInput(InputEvent.MouseInputEvent event) {
        // Check if we're in a world
        if (Minecraft.func_71410_x().field_71439_g != null) {
            // Mouse events get no repeat filter; any action other than a press is recorded as a
            // release.
            INSTANCE.recordMouseAction(event.getButton(), event.getAction() == GLFW.GLFW_PRESS);
        }
    }
    
    /**
     * Get recent actions within a time window for reward context.
     */
    public List<InputAction> getRecentActions(long timeWindowMs) {
        long currentTime = System.currentTimeMillis();
        // Inclusive cutoff: a 2000 ms window at time 10000 keeps actions stamped 8000 onward.
        long cutoffTime = currentTime - timeWindowMs;
        
        List<InputAction> recent = new ArrayList<>();
        // The queue holds at most 200 actions, none older than 4000 ms at the last addAction, so
        // longer windows can return fewer actions than occurred.
        for (InputAction action : recentActions) {
            if (action.timestamp >= cutoffTime) {
                recent.add(action);
            }
        }
        return recent;
    }
    
    /**
     * Get actions that are relevant for a reward.
     */
    public List<InputAction> getActionsForReward(long rewardTime) {
        // A reward at 10000 collects actions stamped 8000 through 10000 inclusive; for reward
        // times more than about 4 seconds back, addAction may already have pruned them.
        long startTime = rewardTime - ACTION_RELEVANCE_TIME;
        
        List<InputAction> relevantActions = new ArrayList<>();
        for (InputAction action : recentActions) {
            if (action.timestamp >= startTime && action.timestamp <= rewardTime) {
                relevantActions.add(action);
            }
        }
        return relevantActions;
    }
    
    /**
     * Check if player is actively engaging with controls.
     */
    public boolean isPlayerActive() {
        // Active means a significant mouse move within 500 ms, or an input still held whose press
        // was under 1000 ms ago; an input held longer than a second stops counting.
        long currentTime = System.currentTimeMillis();
        
        // Check recent mouse movement
        if (currentTime - lastMouseMoveTime < 500) { // Last 0.5 seconds
            return true;
        }
        
        // Check recent key presses (within last second)
        for (Long pressTime : keyPressTimes.values()) {
            if (currentTime - pressTime < 1000) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Get currently pressed inputs for real-time context.
     */
    public Set<String> getCurrentlyPressed() {
        // Snapshot copy, so callers can iterate it while new events keep changing the live set.
        return new HashSet<>(currentlyPressed);
    }
    
    /**
     * Get input activity level as features for ML model.
     */
    public float[] getInputFeatures() {
        // Fixed ten-slot layout; consumers depend on the index order assigned below.
        float[] features = new float[10];
        long currentTime = System.currentTimeMillis();
        
        // Feature 0: Is actively engaging (0.0 = idle, 1.0 = active)
        features[0] = isPlayerActive() ? 1.0f : 0.0f;
        
        // Feature 1: Number of keys currently pressed (normalized)
        features[1] = Math.min(1.0f, currentlyPressed.size() / 5.0f);
        
        // Feature 2: Time since last input (normalized to 5 seconds)
        long timeSinceLastInput = getTimeSinceLastInput();
        // With no held input and no recorded move, the helper returns Long.MAX_VALUE and this
        // gives 0; a last input 1000 ms ago gives 0.8.
        features[2] = Math.max(0.0f, 1.0f - (timeSinceLastInput / 5000.0f));
        
        // Feature 3: Movement input activity (WASD)
        boolean hasMovement = currentlyPressed.contains("W") || currentlyPressed.contains("A") || 
                            currentlyPressed.contains("S") || currentlyPressed.contains("D");
        features[3] = hasMovement ? 1.0f : 0.0f;
        
        // Feature 4: Combat input activity (mouse buttons, certain keys)
        boolean hasCombat = currentlyPressed.contains("LMB") || currentlyPressed.contains("RMB") || 
                          currentlyPressed.contains("Space");
        // LMB and RMB match only because getMouseButtonName produces those exact names.
        features[4] = hasCombat ? 1.0f : 0.0f;
        
        // Feature 5: Interaction activity (E, F, Q keys)
        boolean hasInteraction = currentlyPressed.contains("E") || currentlyPressed.contains("F") || 
                               currentlyPressed.contains("Q");
        features[5] = hasInteraction ? 1.0f : 0.0f;
        
        // Feature 6: Recent mouse movement (normalized to 2 seconds)
        long timeSinceMouseMove = currentTime - lastMouseMoveTime;
        // A move 500 ms ago gives 0.75; with lastMouseMoveTime at zero the difference is the full
        // wall-clock value, which clamps to 0.
        features[6] = Math.max(0.0f, 1.0f - (timeSinceMouseMove / 2000.0f));
        
        // Feature 7: Average action intensity in last 2 seconds
        features[7] = getRecentActionIntensity();
        
        // Feature 8: Input diversity (different types of actions)
        features[8] = getRecentActionDiversity();
        
        // Feature 9: Activity trend (increasing/decreasing activity)
        features[9] = getActivityTrend();
        
        return features;
    }
    
    // Helper methods
    private void addAction(InputAction action) {
        // The new action is appended first, then size pruning and age pruning both run on each
        // call.
        recentActions.offer(action);
        
        // Maintain history limit
        while (recentActions.size() > MAX_HISTORY_SIZE) {
            // Removes from the head, so the oldest actions go first once the count passes 200.
            recentActions.poll();
        }
        
        // Clean old actions periodically
        long cutoffTime = System.currentTimeMillis() - (ACTION_RELEVANCE_TIME * 2);
        // Because the head is always the oldest, the first entry young enough ends the pruning.
        while (!recentActions.isEmpty() && recentActions.peek().timestamp < cutoffTime) {
            recentActions.poll();
        }
    }
    
    private String getMouseButtonName(int button) {
        switch (button) {
            case GLFW.GLFW_MOUSE_BUTTON_LEFT: return "LMB";
            case GLFW.GLFW_MOUSE_BUTTON_RIGHT: return "RMB";
            case GLFW.GLFW_MOUSE_BUTTON_MIDDLE: return "MMB";
            default: return "MOUSE_" + button;
        }
    }
    
    private long getTimeSinceLastInput() {
        long currentTime = System.currentTimeMillis();
        // Only inputs still held and significant mouse moves count; releases and released keys do
        // not.
        long lastInputTime = 0;
        
        // Find most recent input
        for (Long pressTime : keyPressTimes.values()) {
            lastInputTime = Math.max(lastInputTime, pressTime);
        }
        lastInputTime = Math.max(lastInputTime, lastMouseMoveTime);
        
        // Long.MAX_VALUE signals no input at all, which feature 2 turns into 0.
        return lastInputTime > 0 ? currentTime - lastInputTime : Long.MAX_VALUE;
    }
    
    private float getRecentActionIntensity() {
        List<InputAction> recent = getRecentActions(2000); // Last 2 seconds
        if (recent.isEmpty()) return 0.0f;
        
        float totalIntensity = 0.0f;
        int count = 0;
        for (InputAction action : recent) {
            totalIntensity += action.intensity;
            count++;
        }
        // Every recorded intensity is at least 1.0, since presses use 1.0 and movements need a
        // component above 1.0, so a non-empty window yields 1.0 after clamping.
        return count > 0 ? Math.min(1.0f, totalIntensity / count) : 0.0f;
    }
    
    private float getRecentActionDiversity() {
        List<InputAction> recent = getRecentActions(2000); // Last 2 seconds
        if (recent.isEmpty()) return 0.0f;
        
        Set<String> uniqueActions = new HashSet<>();
        for (InputAction action : recent) {
            uniqueActions.add(action.actionName);
        }
        // Ten distinct names saturate at 1.0; W, A and LOOK_LEFT in the window give 0.3.
        return Math.min(1.0f, uniqueActions.size() / 10.0f); // Normalize by max expected diversity
    }
    
    private float getActivityTrend() {
        long currentTime = System.currentTimeMillis();
        int recentCount = 0;  // Last 1 second
        int previousCount = 0; // Previous 1 second
        
        // Buckets by age: under 1000 ms is recent, 1000 to 1999 ms is previous, older actions are
        // ignored.
        for (InputAction action : recentActions) {
            long age = currentTime - action.timestamp;
            if (age < 1000) {
                recentCount++;
            } else if (age < 2000) {
                previousCount++;
            }
        }
        
        // With nothing in the previous second, any recent activity reports the maximum of 1.0 and
        // none reports 0.
        if (previousCount == 0) return recentCount > 0 ? 1.0f : 0.0f;
        
        // Ratio minus one, clamped: 6 recent against 3 previous gives 1.0, 3 against 6 gives -0.5,
        // equal counts give 0.
        float trend = (float) recentCount / previousCount;
        return Math.max(-1.0f, Math.min(1.0f, trend - 1.0f)); // Normalize around 0
    }
    
    /**
     * Clear action history.
     */
    public void clear() {
        recentActions.clear();
        currentlyPressed.clear();
        keyPressTimes.clear();
        // Resetting this makes isPlayerActive and features 2 and 6 treat the player as idle;
        // lastMouseX and lastMouseY keep their totals.
        lastMouseMoveTime = 0;
        ReinforceMC.LOGGER.info("PlayerInputTracker cleared");
    }
    
    /**
     * Get activity statistics for debugging.
     */
    public String getActivityStats() {
        // A five-second window, longer than the two-second windows used by the features.
        List<InputAction> recent = getRecentActions(5000); // Last 5 seconds
        
        Map<InputType, Integer> typeCounts = new HashMap<>();
        Map<String, Integer> actionCounts = new HashMap<>();
        
        for (InputAction action : recent) {
            typeCounts.merge(action.type, 1, Integer::sum);
            actionCounts.merge(action.actionName, 1, Integer::sum);
        }
        
        return String.format("Activity: %d actions, Types=%s, Active=%s, Pressed=%d",
            recent.size(), typeCounts, isPlayerActive(), currentlyPressed.size());
    }
}
