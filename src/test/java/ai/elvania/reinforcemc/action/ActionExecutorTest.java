/*
 * Tests ActionExecutor against a fresh Minecraft, world and player built before each test: release
 * after the hold time, thresholds per category, the simultaneous-key limit, enforcement of bad
 * indices, and stop. Each test reads the game's key bindings to see what was pressed. setUp saves
 * the simultaneous settings of the keys config reached through the executor's mapper, and tearDown
 * puts them back and shuts the executor down.
 */
package ai.elvania.reinforcemc.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.elvania.reinforcemc.config.AvailableKeysConfig;
import ai.elvania.reinforcemc.config.TrainingConfiguration;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.GameSettings;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.world.ClientWorld;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Actions as the training loop runs them: executeAction on the client thread, releases posted back to it.
 */
class ActionExecutorTest {
    /**
     * Static, so one folder serves every test's new Minecraft.
     */
    @TempDir
    static File gameDir;
    
    private Minecraft minecraft;
    private GameSettings keys;
    private ActionExecutor executor;
    private AvailableKeysConfig keysConfig;
    /**
     * The simultaneous settings as they were, restored in tearDown.
     */
    private boolean simultaneousBefore;
    private int maxBefore;
    
    @BeforeEach
    void setUp() {
        // A new game for each test, with a world and an Agent player set by hand.
        minecraft = new Minecraft(gameDir);
        ClientWorld world = new ClientWorld();
        minecraft.field_71441_e = world;
        minecraft.field_71439_g = new ClientPlayerEntity(world, "Agent");
        keys = minecraft.field_71474_y;
        executor = new ActionExecutor();
        // The tests change this config through the executor's own mapper.
        keysConfig = executor.getActionMapper().getAvailableKeysConfig();
        simultaneousBefore = keysConfig.isSimultaneousActionsEnabled();
        maxBefore = keysConfig.getMaxSimultaneousActions();
    }
    
    @AfterEach
    void tearDown() {
        keysConfig.setSimultaneousActionsEnabled(simultaneousBefore);
        keysConfig.setMaxSimultaneousActions(maxBefore);
        executor.shutdown();
    }
    
    /** Runs the client's task queue until the condition holds or 2 s pass. */
    private boolean runClientUntil(BooleanSupplier condition) throws InterruptedException {
        // A 2 s deadline; returns the condition's last value, so a timeout fails the assert.
        long end = System.currentTimeMillis() + 2000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            minecraft.runTasks();
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
    
    @Test
    void actionPressesGameKeyAndReleasesItAfterHold() throws InterruptedException {
        int forward = executor.getAvailableActions().indexOf("W");
        // executeAction is posted to the client queue and run by runTasks, so the press happens on
        // the client thread.
        minecraft.execute(() -> executor.executeAction(forward, 0.9f));
        minecraft.runTasks();
        
        assertTrue(keys.field_74351_w.func_151470_d());
        // The release comes back as a client task after the hold time, so the queue must keep
        // running.
        assertTrue(runClientUntil(() -> !keys.field_74351_w.func_151470_d()));
        assertFalse(executor.hasActiveActions());
    }
    
    @Test
    void actionsActivateOnlyAboveTheirCategoryThreshold() {
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        float key = config.getKeyActionThreshold();
        float mouse = config.getMouseActionThreshold();
        
        // 0.01 below each category's threshold presses nothing; 0.01 above presses the key or the
        // mouse button.
        executor.executeAction("W", key - 0.01f);
        executor.executeAction("RMB", mouse - 0.01f);
        assertFalse(keys.field_74351_w.func_151470_d());
        assertFalse(keys.field_74313_G.func_151470_d());
        executor.executeAction("W", key + 0.01f);
        executor.executeAction("RMB", mouse + 0.01f);
        assertTrue(keys.field_74351_w.func_151470_d());
        assertTrue(keys.field_74313_G.func_151470_d());
    }
    
    @Test
    void simultaneousLimitComesFromAvailableKeysConfig() {
        keysConfig.setMaxSimultaneousActions(2);
        for (String action : List.of("A", "S", "D")) {
            executor.executeAction(action, 0.9f);
        }
        // With a limit of 2, D is the third action and is skipped, so its binding stays up.
        assertEquals(2, executor.getCurrentlyPressedCount());
        assertFalse(keys.field_74366_z.func_151470_d());
        
        executor.stopAllActions();
        // With simultaneous actions off only one action is held: S is refused while A is down.
        keysConfig.setSimultaneousActionsEnabled(false);
        executor.executeAction("A", 0.9f);
        executor.executeAction("S", 0.9f);
        assertEquals(List.of("A"), List.copyOf(executor.getCurrentlyPressedActions()));
    }
    
    @Test
    void invalidIndexIsEnforcedToAvailableAction() {
        ActionAvailabilityEnforcer enforcer = executor.getAvailabilityEnforcer();
        float[] probabilities = new float[executor.getActionCount()];
        // Only index 2 has any probability, so bad indices fall back to it.
        probabilities[2] = 0.7f;
        
        // Both below 0 and past the end resolve to index 2, the highest probability.
        assertEquals(2, enforcer.enforceActionAvailability(-1, probabilities));
        assertEquals(2, enforcer.enforceActionAvailability(probabilities.length + 5, probabilities));
        // A valid index is kept even at probability 0.
        assertEquals(4, enforcer.enforceActionAvailability(4, probabilities));
        
        // Turning W off takes effect only after loadConfiguration; the finally block turns it back
        // on and reloads.
        keysConfig.setKeyW(false);
        try {
            executor.getActionMapper().loadConfiguration();
            // With null probabilities, a disabled W is still replaced by another action.
            assertNotEquals("W", enforcer.enforceActionAvailability("W", null));
        } finally {
            keysConfig.setKeyW(true);
            executor.getActionMapper().loadConfiguration();
        }
    }
    
    @Test
    void stoppingReleasesEveryHeldKey() {
        // stopAllActions must release both held keys and clear the active actions.
        executor.executeAction("SPACE", 0.9f);
        executor.executeAction("LMB", 0.9f);
        assertTrue(keys.field_74314_A.func_151470_d());
        
        executor.stopAllActions();
        
        assertFalse(keys.field_74314_A.func_151470_d());
        assertFalse(keys.field_74312_F.func_151470_d());
        assertFalse(executor.hasActiveActions());
    }
}
