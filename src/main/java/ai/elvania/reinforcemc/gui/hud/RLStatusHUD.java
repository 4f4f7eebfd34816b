/*
 * Draws a one-line engine status label in the top-right corner of the in-game overlay. After each
 * full overlay pass, the event handler skips drawing while a screen is open, the HUD is hidden or
 * the debug screen is shown. Otherwise it calls renderRLStatus, which reads the engine from
 * ReinforceMC.getRLEngine(), checks whether DexlandDuelsManager reports a pause, picks a label and
 * colour, and draws them with an optional dark backing. The public static helpers give other code
 * a visibility check and text or colour summaries of engine state without drawing anything.
 */
package ai.elvania.reinforcemc.gui.hud;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.DexlandDuelsManager;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.core.RLEpisodeManager;
import ai.elvania.reinforcemc.core.TimeManager;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IngameGui;
import net.minecraft.util.text.IFormattableTextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TextFormatting;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.RenderGameOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "reinforcemc", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
@OnlyIn(Dist.CLIENT)
public class RLStatusHUD {
    
    /**
     * Captured once when the class loads; every method reads the screen, options, font and window
     * through this one reference.
     */
    private static final Minecraft minecraft = Minecraft.func_71410_x();
    
    // HUD rendering constants
    private static final int COLOR_RL_ON = 0x00FF00;      // Green
    private static final int COLOR_RL_OFF = 0xFF0000;     // Red
    private static final int COLOR_SHADOW = 0x000000;     // Black
    
    // HUD position (top-right corner)
    private static final int MARGIN_X = 10;
    /**
     * The label's right edge is kept MARGIN_X pixels from the right side of the screen, and its
     * top sits MARGIN_Y pixels down.
     */
    private static final int MARGIN_Y = 10;
    
    @SubscribeEvent
    public static void onRenderGameOverlay(RenderGameOverlayEvent.Post event) {
        // The Post event fires once for each overlay element; reacting only to ALL draws the label
        // once per frame, after the rest of the overlay, so it appears on top.
        if (event.getType() != RenderGameOverlayEvent.ElementType.ALL) {
            return;
        }
        
        // Don't render while a screen is open or the HUD is hidden
        if (minecraft.field_71462_r != null || minecraft.field_71474_y.field_74319_N) {
            return;
        }
        
        // Don't render while the F3 debug screen is shown
        if (minecraft.field_71474_y.field_74330_P) {
            return;
        }
        
        // Errors are logged instead of thrown, so a failing engine query leaves the rest of the
        // frame to render normally.
        try {
            renderRLStatus(event.getMatrixStack());
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error rendering RL status HUD: ", e);
        }
    }
    
    private static void renderRLStatus(MatrixStack matrixStack) {
        FontRenderer fontRenderer = minecraft.field_71466_p;
        // Without a font nothing can be measured or drawn, so the method returns.
        if (fontRenderer == null) return;
        
        // Get RL engine status
        RLEngine rlEngine = ReinforceMC.getRLEngine();
        // Each flag is false when there is no engine, so a missing engine shows as RL OFF; the
        // execution manager is null-checked before it is asked about algorithmic mode.
        boolean isTraining = rlEngine != null && rlEngine.isTraining();
        boolean isRunning = rlEngine != null && rlEngine.isRunning();
        boolean isAlgorithmicMode = rlEngine != null && rlEngine.getExecutionManager() != null &&
                                   rlEngine.getExecutionManager().isAlgorithmicModeEnabled();
        
        // Check for Dexland duels pause
        DexlandDuelsManager dexlandManager = DexlandDuelsManager.getInstance();
        boolean dexlandPauseShowing = dexlandManager.isTrainingPausedByDexland();
        
        // A pause reported by DexlandDuelsManager takes precedence over every engine state, and no
        // status label is drawn.
        if (dexlandPauseShowing) {
            // Don't render RL status if paused by Dexland duels
            if (minecraft.field_71474_y.field_74330_P && rlEngine != null) {
                // But still show debug info in F3
                renderDebugInfo(matrixStack, fontRenderer, minecraft.func_228018_at_().func_198107_o() - 100, 25, rlEngine);
            }
            return;
        }
        
        // Prepare text to display based on RL state
        IFormattableTextComponent statusText;
        int statusColor;
        
        // Labels are chosen in this order: not training gives red RL OFF; training with
        // algorithmic mode gives gold RL PAUSE (ALG), even when the engine is running, because
        // that check comes first; training and running gives green RL ON; training but not running
        // gives gold RL PAUSE.
        if (!isTraining) {
            statusText = new StringTextComponent("RL OFF").func_240699_a_(TextFormatting.BOLD);
            statusColor = COLOR_RL_OFF;
        } else {
            if (isAlgorithmicMode) {
                statusText = new StringTextComponent("RL PAUSE (ALG)").func_240699_a_(TextFormatting.BOLD);
                statusColor = 0xFFD700; // Gold for algorithmic mode
            } else if (isRunning) {
                statusText = new StringTextComponent("RL ON").func_240699_a_(TextFormatting.BOLD);
                statusColor = COLOR_RL_ON;
            } else {
                statusText = new StringTextComponent("RL PAUSE").func_240699_a_(TextFormatting.BOLD);
                statusColor = 0xFFD700; // Gold for manual pause
            }
        }
        
        // Calculate position (top-right corner)
        int screenWidth = minecraft.func_228018_at_().func_198107_o();
        // The width is measured on the bold component, so the margin is computed from the bold
        // glyphs actually drawn.
        int textWidth = fontRenderer.func_238414_a_(statusText);
        int textHeight = 9; // Font line height
        
        // The label is right-aligned in scaled pixels: a scaled width of 427 and a text width of
        // 40 give x = 377, so the text ends at 417, 10 pixels from the edge.
        int x = screenWidth - textWidth - MARGIN_X;
        int y = MARGIN_Y;
        
        // Draw background if paused for better visibility
        boolean shouldDrawBackground = isTraining && !isRunning;
        // This is true only for the plain RL PAUSE label, so algorithmic mode while running gets
        // gold text with no backing. The rectangle reaches 5 pixels left and right and 2 pixels
        // above and below the 9-pixel line. 0xAA000000 is black with alpha 0xAA, about two-thirds
        // opaque.
        if (shouldDrawBackground) {
            IngameGui.func_238467_a_(matrixStack, x - 5, y - 2, x + textWidth + 5, y + textHeight + 2, 0xAA000000);
        }
        
        // Draw status text
        fontRenderer.func_243246_a(matrixStack, statusText, x, y, statusColor);
        
        // Show additional debug info if F3 is pressed
        if (minecraft.field_71474_y.field_74330_P && rlEngine != null) {
            renderDebugInfo(matrixStack, fontRenderer, x, y + textHeight + 2, rlEngine);
        }
    }
    
    private static void renderDebugInfo(MatrixStack matrixStack, FontRenderer fontRenderer, int baseX, int baseY, RLEngine rlEngine) {
        int lineHeight = 9; // Font line height
        int currentY = baseY;
        
        // Total steps
        long totalSteps = rlEngine.getTotalSteps();
        String stepText = "Steps: " + totalSteps;
        fontRenderer.func_238405_a_(matrixStack, stepText, baseX, currentY, 0xFFFFFF);
        currentY += lineHeight;
        
        // Total reward
        float totalReward = rlEngine.getTotalReward();
        String rewardText = String.format("Reward: %.2f", totalReward);
        fontRenderer.func_238405_a_(matrixStack, rewardText, baseX, currentY, 0xFFFFFF);
        currentY += lineHeight;
        
        // Game speed info
        TimeManager.TimeStats timeStats = TimeManager.getInstance().getStats();
        String speedText = String.format("Game Speed: %.2fx", timeStats.currentSpeed);
        int speedColor = timeStats.isAccelerated() ? 0xFFFF00 : 0xFFFFFF;
        fontRenderer.func_238405_a_(matrixStack, speedText, baseX, currentY, speedColor);
        currentY += lineHeight;
        
        // RL Action Interval
        String intervalText = String.format("RL Interval: %dms", timeStats.adaptiveRLInterval);
        fontRenderer.func_238405_a_(matrixStack, intervalText, baseX, currentY, 0xAAAAAA);
        currentY += lineHeight;
        
        // Session duration
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        if (stats != null) {
            long sessionTime = stats.sessionDuration / 1000; // Convert to seconds
            String timeText = String.format("Session: %ds", sessionTime);
            fontRenderer.func_238405_a_(matrixStack, timeText, baseX, currentY, 0xFFFFFF);
            currentY += lineHeight;
            
            // Running status
            String statusText = "Status: " + (stats.isRunning ? "Running" : "Paused");
            int statusColor = stats.isRunning ? 0x00FF00 : 0xFFFF00;
            fontRenderer.func_238405_a_(matrixStack, statusText, baseX, currentY, statusColor);
        }
    }
    
    /**
     * Public method to check if HUD should be rendered
     */
    public static boolean shouldShowHUD() {
        // True only with a world loaded, no screen open and the HUD not hidden; unlike the render
        // handler, it does not check the debug screen or the Dexland pause.
        return minecraft.field_71441_e != null && 
               minecraft.field_71462_r == null && 
               !minecraft.field_71474_y.field_74319_N;
    }
    
    /**
     * Get formatted RL status text
     */
    public static String getStatusText() {
        RLEngine rlEngine = ReinforceMC.getRLEngine();
        boolean isTraining = rlEngine != null && rlEngine.isTraining();
        // Looks only at the training flag, so a paused or algorithmic-mode session still reports
        // RL ON here, while the drawn label shows a pause.
        return isTraining ? "RL ON" : "RL OFF";
    }
    
    /**
     * Get RL status color
     */
    public static int getStatusColor() {
        RLEngine rlEngine = ReinforceMC.getRLEngine();
        boolean isTraining = rlEngine != null && rlEngine.isTraining();
        // Uses the same single flag as getStatusText, so the text and colour always agree: green
        // with RL ON, red with RL OFF.
        return isTraining ? COLOR_RL_ON : COLOR_RL_OFF;
    }
    
    /**
     * Get detailed status information for external use
     */
    public static String getDetailedStatusText() {
        RLEngine rlEngine = ReinforceMC.getRLEngine();
        // Returns a one-line message when the engine or its stats are missing, and otherwise a
        // block of lines separated by newlines.
        if (rlEngine == null) {
            return "RL Engine: Not Initialized";
        }
        
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        if (stats == null) {
            return "RL Engine: No Statistics Available";
        }
        
        StringBuilder info = new StringBuilder();
        info.append("RL Engine Status:\n");
        info.append("Training: ").append(stats.isTraining ? "Active" : "Inactive").append("\n");
        info.append("Running: ").append(stats.isRunning ? "Yes" : "No").append("\n");
        info.append("Total Steps: ").append(stats.totalSteps).append("\n");
        info.append("Session Steps: ").append(stats.currentSteps).append("\n");
        info.append("Total Reward: ").append(String.format("%.2f", stats.totalReward)).append("\n");
        // Reward values use the default locale's decimal separator; the total is rounded to two
        // places and the average to three.
        info.append("Average Reward: ").append(String.format("%.3f", stats.averageReward)).append("\n");
        
        // The duration is in milliseconds and is truncated to whole seconds, so 65999 prints 65s;
        // the line is left out when the duration is zero or negative, and as the last line it has
        // no trailing newline.
        if (stats.sessionDuration > 0) {
            long sessionTime = stats.sessionDuration / 1000;
            info.append("Session Duration: ").append(sessionTime).append("s");
        }
        
        return info.toString();
    }
}
