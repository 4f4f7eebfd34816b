/*
 * A lazily created singleton that, while enabled and given an engine, pauses
 * reinforcement-learning training from when two hotbar items appear until shortly after a title
 * reading "5" has been shown. Each call to update runs an inventory check every 2 s. When
 * hasCompass and hasEnderPearl both hold for slots 0 and 1, it pauses a running engine, selects
 * slot 1, uses the held item and starts polling the title every 0.5 s. The flags
 * trainingPausedByDexland, waitingForTitleCheck and titleCheckStartTime carry this state between
 * calls, and a Forge overlay handler draws a pause label while paused.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

import java.lang.reflect.Field;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.IngameGui;
import net.minecraft.entity.player.PlayerInventory;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.network.play.client.CHeldItemChangePacket;
import net.minecraft.util.Hand;
import net.minecraft.util.text.ITextComponent;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class DexlandDuelsManager {
    /**
     * Made on the first getInstance call without synchronization; constructing it registers the
     * overlay handler on the Forge event bus.
     */
    private static DexlandDuelsManager instance;
    private final Minecraft minecraft;
    private RLEngine rlEngine;
    
    private boolean enabled = false;
    private boolean trainingPausedByDexland = false;
    private boolean waitingForTitleCheck = false;
    private long titleCheckStartTime = 0;
    private long lastInventoryCheck = 0;
    private long lastTitleCheck = 0;
    
    /**
     * All three are milliseconds, compared against System.currentTimeMillis.
     */
    private static final long INVENTORY_CHECK_INTERVAL = 2000;
    private static final long TITLE_CHECK_INTERVAL = 500;
    private static final long TITLE_WAIT_DURATION = 1000;
    
    private DexlandDuelsManager() {
        this.minecraft = Minecraft.func_71410_x();
        MinecraftForge.EVENT_BUS.register(this);
    }
    
    public static DexlandDuelsManager getInstance() {
        if (instance == null) {
            instance = new DexlandDuelsManager();
        }
        return instance;
    }
    
    public void setRLEngine(RLEngine rlEngine) {
        this.rlEngine = rlEngine;
    }
    
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // A pause held by this class is resumed before disabling, but resumeTraining acts only if
        // the engine is still training and not running; otherwise the flag stays set.
        if (!enabled && trainingPausedByDexland) {
            resumeTraining();
        }
        ReinforceMC.LOGGER.info("Dexland Duels mode {}", enabled ? "enabled" : "disabled");
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public boolean isTrainingPausedByDexland() {
        return trainingPausedByDexland;
    }
    
    public void update() {
        // Nothing runs until setRLEngine has been called.
        if (!enabled || minecraft.field_71439_g == null || rlEngine == null) {
            return;
        }
        
        long currentTime = System.currentTimeMillis();
        
        // lastInventoryCheck starts at 0, so the first enabled update checks at once; a check at
        // t=10000 makes the next one wait until t≥12000.
        if (currentTime - lastInventoryCheck >= INVENTORY_CHECK_INTERVAL) {
            lastInventoryCheck = currentTime;
            checkInventoryConditions();
        }
        
        if (waitingForTitleCheck && currentTime - lastTitleCheck >= TITLE_CHECK_INTERVAL) {
            lastTitleCheck = currentTime;
            checkTitleCondition();
        }
        
        // A titleCheckStartTime of 0 means "5" has not been seen yet; if it was seen at t=5000,
        // the first update at t≥6000 resumes.
        if (waitingForTitleCheck && titleCheckStartTime > 0 && 
            currentTime - titleCheckStartTime >= TITLE_WAIT_DURATION) {
            resumeTraining();
        }
    }
    
    private void checkInventoryConditions() {
        ClientPlayerEntity player = minecraft.field_71439_g;
        if (player == null) return;
        
        PlayerInventory inventory = player.field_71071_by;
        
        ItemStack slot0 = inventory.func_70301_a(0);
        boolean hasCompass = !slot0.func_190926_b() && 
                            slot0.func_77973_b() == Items.field_151111_aL && 
                            slot0.func_190916_E() == 1;
        
        ItemStack slot1 = inventory.func_70301_a(1);
        boolean hasEnderPearl = !slot1.func_190926_b() && 
                               slot1.func_77973_b() == Items.field_151079_bi && 
                               slot1.func_190916_E() == 1;
        
        // While this class holds a pause the check does nothing; if the engine was not training,
        // no pause is recorded, so the slot switch and use repeat every 2 s for as long as both
        // items remain.
        if (hasCompass && hasEnderPearl && !trainingPausedByDexland) {
            pauseTrainingAndUseEnderPearl();
        }
    }
    
    private void pauseTrainingAndUseEnderPearl() {
        try {
            // Only an engine that is both training and running is paused; resumeTraining later
            // requires isRunning to be false before toggling back.
            if (rlEngine.isTraining() && rlEngine.isRunning()) {
                rlEngine.togglePause();
                trainingPausedByDexland = true;
                ReinforceMC.LOGGER.info("Dexland Duels: Training paused, using ender pearl");
            }
            
            ClientPlayerEntity player = minecraft.field_71439_g;
            if (player != null) {
                // The selected slot is set on the client and sent in CHeldItemChangePacket(1), so
                // the use below acts on slot 1.
                player.field_71071_by.field_70461_c = 1;
                
                if (minecraft.func_147114_u() != null) {
                    minecraft.func_147114_u().func_147297_a(new CHeldItemChangePacket(1));
                }
                
                if (player.field_71071_by.field_70461_c != 1) {
                    ReinforceMC.LOGGER.warn("Dexland Duels: Slot change failed, retrying...");
                    player.field_71071_by.field_70461_c = 1;
                }
                
                ReinforceMC.LOGGER.info("Dexland Duels: Switched to slot 1 ({})", player.field_71071_by.field_70461_c);
                
                // The use call is queued through minecraft.execute to run on the client's main
                // thread after the slot change above.
                minecraft.execute(() -> {
                    minecraft.field_71442_b.func_187101_a(minecraft.field_71439_g, minecraft.field_71441_e, Hand.MAIN_HAND);
                    ReinforceMC.LOGGER.info("Dexland Duels: Used ender pearl");
                });
            }
            
            // This is set even when training was not paused. The start time is cleared so the 1 s
            // wait begins only once the title is seen.
            waitingForTitleCheck = true;
            titleCheckStartTime = 0;
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error in Dexland Duels ender pearl usage: ", e);
        }
    }
    
    private void checkTitleCondition() {
        try {
            IngameGui gui = minecraft.field_71456_v;
            if (gui == null) {
                return;
            }
            
            // The current title is not exposed, so read it reflectively
            Field titleField = IngameGui.class.getDeclaredField("field_175201_x");
            titleField.setAccessible(true);
            ITextComponent title = (ITextComponent) titleField.get(gui);
            
            if (title != null) {
                String titleText = title.getString();
                // Only § color codes 0-9 and a-f are stripped, so "§c5 " becomes "5", but "§l5"
                // keeps "§l" and does not match.
                String cleanTitle = titleText.replaceAll("§[0-9a-fA-F]", "").trim();
                
                if ("5".equals(cleanTitle)) {
                    ReinforceMC.LOGGER.info("Dexland Duels: Title '5' detected, starting countdown");
                    // Each poll that still reads "5" restarts the timer, so resuming happens at
                    // least 1 s after the last poll that saw it.
                    titleCheckStartTime = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            ReinforceMC.LOGGER.debug("Could not access title field: {}", e.getMessage());
        }
    }
    
    private void resumeTraining() {
        try {
            // If the engine was unpaused some other way, nothing changes here and the flags stay
            // set, which keeps the overlay showing.
            if (trainingPausedByDexland && rlEngine != null && 
                rlEngine.isTraining() && !rlEngine.isRunning()) {
                
                rlEngine.togglePause();
                trainingPausedByDexland = false;
                waitingForTitleCheck = false;
                titleCheckStartTime = 0;
                
                ReinforceMC.LOGGER.info("Dexland Duels: Training resumed");
            }
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error resuming training in Dexland Duels: ", e);
        }
    }
    
    @SubscribeEvent
    public void onRenderGameOverlay(RenderGameOverlayEvent.Text event) {
        if (!trainingPausedByDexland) {
            return;
        }
        
        if (minecraft.field_71474_y.field_74319_N) {
            return;
        }
        
        try {
            String pauseText = "§6§lRL PAUSE";
            int textWidth = minecraft.field_71466_p.func_78256_a(pauseText);
            // Right-aligns the label 10 px from the window value: a 60 px label on a 480 value
            // gives x=410, and the box spans 405–475 across and 8–22 down.
            int x = event.getWindow().func_198107_o() - textWidth - 10;
            int y = 10;
            
            IngameGui.func_238467_a_(event.getMatrixStack(), 
                x - 5, y - 2, x + textWidth + 5, y + 12, 0xAA000000);
            minecraft.field_71466_p.func_238405_a_(event.getMatrixStack(), pauseText, x, y, 0xFFD700);
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error rendering Dexland Duels overlay: ", e);
        }
    }
    
    public void shutdown() {
        // Only unregisters the overlay; getInstance still returns this same object afterward.
        MinecraftForge.EVENT_BUS.unregister(this);
        
        if (trainingPausedByDexland) {
            resumeTraining();
        }
    }
    
    public void reset() {
        // Clears the flags without touching the engine, so an engine paused by this class stays
        // paused.
        trainingPausedByDexland = false;
        waitingForTitleCheck = false;
        titleCheckStartTime = 0;
        lastInventoryCheck = 0;
        lastTitleCheck = 0;
    }
    
    public String getStatusInfo() {
        if (!enabled) {
            return "Disabled";
        } else if (trainingPausedByDexland) {
            return waitingForTitleCheck ? "Paused - Waiting for title" : "Paused - Ready to resume";
        } else {
            return "Active - Monitoring";
        }
    }
}
