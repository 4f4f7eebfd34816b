package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.GameSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.settings.KeyBinding;

/**
 * Нажимает и отпускает игровые привязки клавиш (GameSettings) и поворачивает камеру игрока.
 * Mouse buttons also add one click to the binding, since attack/use act on clicks.
 */
public class InputSimulator {
    /** Turn in degrees for LOOK_* at intensity 1.0 */
    private static final float MAX_LOOK_DEGREES = 10.0f;
    /** Entity.func_195049_a multiplies its arguments by 0.15 (mouse sensitivity scale) */
    static final double TURN_SCALE = 0.15;
    
    private final Minecraft minecraft = Minecraft.func_71410_x();
    private final ActionMapper actionMapper;
    private final Set<String> pressedInputs = ConcurrentHashMap.newKeySet();
    
    public InputSimulator(ActionMapper actionMapper) {
        this.actionMapper = actionMapper;
    }
    
    private KeyBinding getBinding(String actionName) {
        GameSettings settings = minecraft.field_71474_y;
        switch (actionName) {
            case "W": return settings.field_74351_w;
            case "A": return settings.field_74370_x;
            case "S": return settings.field_74368_y;
            case "D": return settings.field_74366_z;
            case "SPACE": return settings.field_74314_A;
            case "SHIFT": return settings.field_228046_af_;
            case "CTRL": return settings.field_151444_V;
            case "LMB": return settings.field_74312_F;
            case "RMB": return settings.field_74313_G;
            default: return null;
        }
    }
    
    /**
     * Нажимает или отпускает клавишу
     */
    public boolean executeKeyAction(String keyName, boolean press, float intensity) {
        KeyBinding binding = getBinding(keyName);
        if (binding == null || !actionMapper.getKeyMappings().containsKey(keyName)) {
            return false;
        }
        setInput(keyName, binding, press);
        return true;
    }
    
    /**
     * Нажимает или отпускает кнопку мыши; нажатие дает один клик
     */
    public boolean executeMouseAction(String buttonName, boolean press, float intensity) {
        KeyBinding binding = getBinding(buttonName);
        if (binding == null || !actionMapper.getMouseMappings().containsKey(buttonName)) {
            return false;
        }
        setInput(buttonName, binding, press);
        if (press) {
            KeyBinding.func_197980_a(binding.getKey());
        }
        return true;
    }
    
    private void setInput(String actionName, KeyBinding binding, boolean press) {
        binding.func_225593_a_(press);
        if (press) {
            pressedInputs.add(actionName);
        } else {
            pressedInputs.remove(actionName);
        }
    }
    
    /**
     * Поворачивает камеру игрока на угол, пропорциональный интенсивности
     */
    public void executeMouseMovement(String actionName, float intensity) {
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player == null) {
            return;
        }
        double degrees = MAX_LOOK_DEGREES * intensity;
        double yaw = 0, pitch = 0;
        switch (actionName) {
            case "LOOK_UP": pitch = -degrees; break;
            case "LOOK_DOWN": pitch = degrees; break;
            case "LOOK_LEFT": yaw = -degrees; break;
            case "LOOK_RIGHT": yaw = degrees; break;
            default: return;
        }
        player.func_195049_a(yaw / TURN_SCALE, pitch / TURN_SCALE);
    }
    
    public void releaseInput(String actionName) {
        KeyBinding binding = getBinding(actionName);
        if (binding != null && pressedInputs.contains(actionName)) {
            setInput(actionName, binding, false);
        }
    }
    
    public void releaseAllInputs() {
        for (String actionName : new HashSet<>(pressedInputs)) {
            releaseInput(actionName);
        }
        ReinforceMC.LOGGER.debug("All simulated inputs released");
    }
    
    /**
     * Pressed state per available action, in the order of ActionMapper.getAvailableActions()
     */
    public boolean[] getCurrentInputStates() {
        List<String> actions = actionMapper.getAvailableActions();
        boolean[] states = new boolean[actions.size()];
        for (int i = 0; i < states.length; i++) {
            states[i] = pressedInputs.contains(actions.get(i));
        }
        return states;
    }
    
    public Set<String> getCurrentlyPressedInputs() {
        return new HashSet<>(pressedInputs);
    }
    
    public int getCurrentlyPressedCount() {
        return pressedInputs.size();
    }
    
    public boolean hasActiveInputs() {
        return !pressedInputs.isEmpty();
    }
}
