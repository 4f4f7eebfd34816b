/*
 * Builds the mod's main menu as a centred column of ten buttons. Nine of them replace the current
 * screen with a settings or control screen built with this menu as its argument, and the last one
 * closes the menu. Each frame draws the background, a title and subtitle, a short engine status
 * read from ReinforceMC.getRLEngine(), and then the buttons on top. The game keeps running while
 * the menu is open because the screen reports itself as not a pause screen.
 */
package ai.elvania.reinforcemc.gui;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.core.RLEpisodeManager;
import ai.elvania.reinforcemc.gui.screens.AvailableKeysScreen;
import ai.elvania.reinforcemc.gui.screens.DeepSeekBaritoneScreen;
import ai.elvania.reinforcemc.gui.screens.InputConfigScreen;
import ai.elvania.reinforcemc.gui.screens.ModelManagementScreen;
import ai.elvania.reinforcemc.gui.screens.PerformanceMonitorScreenFixed;
import ai.elvania.reinforcemc.gui.screens.RewardConfigScreen;
import ai.elvania.reinforcemc.gui.screens.TemplateManagementScreenFixed;
import ai.elvania.reinforcemc.gui.screens.TrainingControlScreen;
import ai.elvania.reinforcemc.gui.screens.TrainingParametersScreen;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.TranslationTextComponent;

public class ReinforceGUI extends Screen {
    
    // Button dimensions and spacing
    private static final int BUTTON_WIDTH = 200;
    /**
     * Each button is 20 pixels high.
     */
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Buttons placed 25 pixels apart leave a 5-pixel gap between neighbours; the ten buttons span
     * 9 * 25 + 20 = 245 pixels.
     */
    private static final int BUTTON_SPACING = 25;
    
    public ReinforceGUI() {
        super(new TranslationTextComponent("gui.reinforcemc.title"));
    }
    
    /**
     * The game calls this when the screen opens and again on every resize, so the buttons are
     * rebuilt from the current width and height each time.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        int centerX = this.field_230708_k_ / 2;
        // Button n sits at startY + 25 * n, and x = centerX - 100 centres each 200-wide button;
        // starting 125 above the middle nearly centres the 245-pixel column. For example, a height
        // of 480 gives startY 115 and a last button from 340 to 360, below the status lines drawn
        // at y 60 and 75.
        int startY = this.field_230709_l_ / 2 - 125;
        
        // Reward Configuration button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.rewards"),
            button -> field_230706_i_.func_147108_a(new RewardConfigScreen(this))));
        
        // Template Management button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.templates"),
            button -> field_230706_i_.func_147108_a(new TemplateManagementScreenFixed(this))));
        
        // Input Configuration button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 2, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.inputs"),
            button -> field_230706_i_.func_147108_a(new InputConfigScreen(this))));
        
        // Available Keys button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 3, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.available_keys"),
            button -> field_230706_i_.func_147108_a(new AvailableKeysScreen(this))));
        
        // Training Control button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 4, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training"),
            button -> field_230706_i_.func_147108_a(new TrainingControlScreen(this))));
        
        // Performance Monitor button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 5, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.performance"),
            button -> field_230706_i_.func_147108_a(new PerformanceMonitorScreenFixed(this))));
        
        // Training Parameters button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 6, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training_params"),
            button -> field_230706_i_.func_147108_a(new TrainingParametersScreen(this))));
        
        // Model Management button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 7, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management"),
            button -> field_230706_i_.func_147108_a(new ModelManagementScreen(this))));
        
        // DeepSeek + Baritone button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 8, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("[NEW] DeepSeek + Baritone"),
            button -> field_230706_i_.func_147108_a(new DeepSeekBaritoneScreen(this))));
        
        // Close button
        this.func_230480_a_(new Button(centerX - BUTTON_WIDTH / 2, startY + BUTTON_SPACING * 9, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.close"),
            button -> this.func_231175_as__()));
    }
    
    /**
     * Draws in layers: the darkened background first, then the centred text, then the buttons;
     * drawing the background later would paint over the text.
     */
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(matrixStack);
        
        // Render title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, 
                      this.field_230708_k_ / 2, 20, 0xFFFFFF);
        
        // Render subtitle
        func_238472_a_(matrixStack, this.field_230712_o_, 
                      new TranslationTextComponent("gui.reinforcemc.main_menu"), 
                      this.field_230708_k_ / 2, 40, 0xAAAAAA);
        
        // Render status information
        renderQuickStatus(matrixStack);
        
        // Runs last so the buttons and their hover state appear above everything drawn before it.
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Shows one status line at y 60 and, only while training, a second line at y 75; with no
     * engine a red notice replaces both and the method returns before reading any stats.
     */
    private void renderQuickStatus(MatrixStack matrixStack) {
        RLEngine rlEngine = ReinforceMC.getRLEngine();
        if (rlEngine == null) {
            func_238471_a_(matrixStack, this.field_230712_o_, 
                          "RL Engine not initialized", 
                          this.field_230708_k_ / 2, 60, 0xFF5555);
            return;
        }
        
        // Training takes precedence over running, so isTraining false with isRunning true gives
        // the yellow Running label. The § codes colour the text after them green, yellow or red,
        // overriding the white colour passed to the draw call.
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        String status = stats.isTraining ? "§aTraining" : stats.isRunning ? "§eRunning" : "§cStopped";
        
        func_238471_a_(matrixStack, this.field_230712_o_, 
                      new TranslationTextComponent("gui.reinforcemc.status").getString() + ": " + status,
                      this.field_230708_k_ / 2, 60, 0xFFFFFF);
        
        // With 120 steps and a total reward of 3.4567 this reads Steps: 120 | Reward: 3.457, since
        // %.3f rounds to three places; String.format uses the default locale, so the decimal
        // separator may be a comma.
        if (stats.isTraining) {
            String stepsText = String.format("Steps: %d | Reward: %.3f", 
                stats.currentSteps, stats.totalReward);
            func_238471_a_(matrixStack, this.field_230712_o_, stepsText,
                          this.field_230708_k_ / 2, 75, 0xFFFFFF);
        }
    }
    
    /**
     * Returning false keeps a single-player world ticking while this menu is open, so the status
     * text can change from one frame to the next.
     */
    @Override
    public boolean func_231177_au__() {
        return false; // Don't pause game when GUI is open
    }
}
