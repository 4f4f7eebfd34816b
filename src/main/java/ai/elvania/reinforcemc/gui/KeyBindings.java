/*
 * Declares the mod's four hotkeys and reacts to them on the Forge event bus. register() adds the
 * bindings to the game's key settings and registers the static handlers. After that, each key
 * input event polls the bindings and calls one private handler per key. Most handlers act on the
 * engine returned by ReinforceMC.getRLEngine() and only log when it is null. The release-focus
 * handler flips a shared flag that onGuiOpen reads to cancel the pause menu, and other code can
 * read that flag through isReleaseFocusModeActive().
 */
package ai.elvania.reinforcemc.gui;

import ai.elvania.reinforcemc.ReinforceMC;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screen.IngameMenuScreen;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.util.InputMappings;
import net.minecraftforge.client.event.GuiOpenEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.client.registry.ClientRegistry;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "reinforcemc", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class KeyBindings {
    
    /**
     * Shared between handleReleaseFocus, which flips it, and onGuiOpen, which reads it; it starts
     * off, so the pause menu behaves normally until the release-focus key is first pressed.
     */
    private static boolean releaseFocusModeActive = false;
    
    
    /**
     * Each binding takes a translation key for its name, a default keyboard key code and the
     * controls-menu category it is listed under; this one defaults to R, and all four share the
     * reinforcemc category.
     */
    public static final KeyBinding OPEN_GUI = new KeyBinding(
        "key.reinforcemc.open_gui",
        InputMappings.Type.KEYSYM,
        GLFW.GLFW_KEY_R,
        "key.categories.reinforcemc"
    );
    
    /**
     * Defaults to the plus key on the numeric keypad.
     */
    public static final KeyBinding TOGGLE_TRAINING = new KeyBinding(
        "key.reinforcemc.toggle_training",
        InputMappings.Type.KEYSYM,
        GLFW.GLFW_KEY_KP_ADD,
        "key.categories.reinforcemc");
    
    /**
     * Defaults to F4; its handler toggles the engine's pause state rather than only stopping it.
     */
    public static final KeyBinding EMERGENCY_STOP = new KeyBinding(
        "key.reinforcemc.emergency_stop",
        InputMappings.Type.KEYSYM,
        GLFW.GLFW_KEY_F4,
        "key.categories.reinforcemc"
    );
    
    public static final KeyBinding RELEASE_FOCUS = new KeyBinding(
        "key.reinforcemc.release_focus",
        InputMappings.Type.KEYSYM,
        GLFW.GLFW_KEY_F12,
        "key.categories.reinforcemc"
    );
    
    /**
     * Must run before the bindings can report presses, since ClientRegistry adds them to the
     * game's key settings; the bus registration then routes key and screen events to this class's
     * static handlers.
     */
    public static void register() {
        ClientRegistry.registerKeyBinding(OPEN_GUI);
        ClientRegistry.registerKeyBinding(TOGGLE_TRAINING);
        ClientRegistry.registerKeyBinding(EMERGENCY_STOP);
        ClientRegistry.registerKeyBinding(RELEASE_FOCUS);
        
        MinecraftForge.EVENT_BUS.register(KeyBindings.class);
        
        ReinforceMC.LOGGER.info("Key bindings registered");
    }
    
    @SubscribeEvent
    public static void onKeyInput(InputEvent.KeyInputEvent event) {
        // Each binding is checked on its own, so two keys pressed before the same event are both
        // handled, in the order written; func_151468_f reports a pending press and consumes it, so
        // one press runs its handler once.
        try {
            if (OPEN_GUI.func_151468_f()) {
                handleOpenGui();
            }
            
            if (TOGGLE_TRAINING.func_151468_f()) {
                handleToggleTraining();
            }
            
            if (EMERGENCY_STOP.func_151468_f()) {
                handleEmergencyStop();
            }
            
            if (RELEASE_FOCUS.func_151468_f()) {
                handleReleaseFocus();
            }
            
        } catch (Exception e) {
            // An exception from one handler skips the bindings checked after it in this event and
            // is only logged, so it never reaches the event bus.
            ReinforceMC.LOGGER.error("Error handling key input: ", e);
        }
    }
    
    /**
     * While release focus mode is active, the pause menu that the game opens when its window loses
     * focus is not opened, so the game does not pause under the agent.
     */
    @SubscribeEvent
    public static void onGuiOpen(GuiOpenEvent event) {
        // Only the pause menu is cancelled; any other screen opens as usual, and with the flag off
        // this handler does nothing.
        if (releaseFocusModeActive && event.getGui() instanceof IngameMenuScreen) {
            event.setCanceled(true);
            ReinforceMC.LOGGER.info("Release focus mode: pause menu suppressed");
        }
    }
    
    private static void handleOpenGui() {
        ReinforceMC.LOGGER.info("Open GUI key pressed (R key)");
        
        Minecraft minecraft = Minecraft.func_71410_x();
        // The menu opens only over the game itself; if any screen is already showing, it is left
        // in place.
        if (minecraft.field_71462_r == null) {
            minecraft.func_147108_a(new ReinforceGUI());
        } else {
            ReinforceMC.LOGGER.info("Cannot open GUI - another screen is already open");
        }
        
        // Stats are logged whether or not the menu opened.
        if (ReinforceMC.getRLEngine() != null) {
            ReinforceMC.LOGGER.info("RL Engine Stats: {}", ReinforceMC.getRLEngine().getStats());
        }
    }
    
    private static void handleToggleTraining() {
        ReinforceMC.LOGGER.info("Toggle training key pressed (T key)");
        
        // Reads the engine's training flag and calls the opposite action, so successive presses
        // alternate between start and stop.
        if (ReinforceMC.getRLEngine() != null) {
            if (ReinforceMC.getRLEngine().isTraining()) {
                ReinforceMC.getRLEngine().stopTraining();
                ReinforceMC.LOGGER.info("Training stopped via hotkey");
            } else {
                ReinforceMC.getRLEngine().startTraining();
                ReinforceMC.LOGGER.info("Training started via hotkey");
            }
        } else {
            ReinforceMC.LOGGER.warn("RL Engine not available");
        }
    }
    
    private static void handleEmergencyStop() {
        ReinforceMC.LOGGER.warn("Emergency pause/resume key pressed (F1 key)");
        
        // With no engine only the first warning is logged; togglePause flips the engine's pause
        // state, so the same key both pauses and resumes.
        if (ReinforceMC.getRLEngine() != null) {
            ReinforceMC.getRLEngine().togglePause();
            ReinforceMC.LOGGER.warn("RL Engine paused/resumed via hotkey");
        }
    }
    
    private static void handleReleaseFocus() {
        // The flag is flipped before the mouse is touched, so if the mouse calls below throw, the
        // mode still changes and onGuiOpen follows the new value.
        releaseFocusModeActive = !releaseFocusModeActive;
        
        ReinforceMC.LOGGER.info("Release focus key pressed (F12 key) - mode is now: "
            + (releaseFocusModeActive ? "ACTIVE" : "INACTIVE"));
        
        // Release or re-grab mouse focus depending on the new mode
        try {
            Minecraft minecraft = Minecraft.func_71410_x();
            // Activating frees the cursor so it can leave the window, while the flag keeps the
            // resulting loss of focus from opening the pause menu.
            if (releaseFocusModeActive) {
                if (minecraft.field_71417_B != null) {
                    minecraft.field_71417_B.func_198032_j(); // Release mouse
                    ReinforceMC.LOGGER.info("Mouse focus released successfully");
                }
                
                ReinforceMC.LOGGER.info("Release focus mode ACTIVATED - escape menu will be suppressed on focus loss");
            } else {
                // Re-grab mouse when deactivating release focus mode
                if (minecraft.field_71417_B != null && minecraft.field_71462_r == null) {
                    minecraft.field_71417_B.func_198034_i(); // Grab mouse only when no GUI is open
                    ReinforceMC.LOGGER.info("Mouse focus re-grabbed");
                }
                
                // If a screen was open when the mode was turned off, the cursor was left free by
                // the check above and only this log line runs.
                ReinforceMC.LOGGER.info("Release focus mode DEACTIVATED - normal behavior restored");
            }
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to toggle release focus mode", e);
        }
    }
    
    /**
     * Lets other code check whether release focus mode is on.
     */
    public static boolean isReleaseFocusModeActive() {
        return releaseFocusModeActive;
    }
}
