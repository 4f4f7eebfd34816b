/*
 * Builds a screen for editing eight numeric training settings in two columns, each with a '-' and
 * a '+' button that read the shared TrainingConfiguration object and write back the value plus or
 * minus a fixed step. The widget-building method adds the parameter rows, four preset buttons and
 * a bottom row of control buttons. The drawing method recomputes the same coordinates every frame
 * to draw headers, current values, an optional training-status line and a config summary, then
 * calls the superclass last. Values are re-read from the configuration on every frame, so a press
 * or preset shows on the next frame without rebuilding any widget.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.core.RLEpisodeManager;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * Modern GUI screen for configuring training parameters
 * Provides intuitive controls for all RL training settings
 */
public class TrainingParametersScreen extends Screen {
    
    /**
     * Screen that the back button reopens.
     */
    private final Screen parent;
    /**
     * Fetched once in the constructor and may be null; the drawing method checks for null before
     * asking for stats.
     */
    private RLEngine rlEngine;
    /**
     * Taken once from TrainingConfiguration.getInstance(). Every button edits this object
     * directly, so there is no apply or cancel step.
     */
    private TrainingConfiguration config;
    
    // GUI dimensions and layout
    private static final int BUTTON_WIDTH = 20;
    private static final int BUTTON_HEIGHT = 20;
    private static final int LABEL_WIDTH = 180;
    /**
     * The same row multiples are used in the render code, so buttons and their labels stay on the
     * same line. Rows 0-3 hold parameters, and the preset row sits at row 6, or just below the
     * bottom buttons when the screen is too short for that.
     */
    private static final int ROW_HEIGHT = 35;
    /**
     * Serves as the x of the left column, as the offset of the right column from the centre, and
     * as the x of the first control button.
     */
    private static final int MARGIN = 20;
    
    // Value providers for parameter controls
    @FunctionalInterface
    private interface ValueProvider {
        /**
         * Returns a parameter's current value already formatted as display text, for example a
         * threshold through "%.2f".
         */
        String getValue();
    }

    
    /**
     * The engine and configuration are looked up here rather than in the widget-building method,
     * so rebuilding the widgets reuses the same references.
     */
    public TrainingParametersScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.training_parameters"));
        this.parent = parent;
        this.rlEngine = ReinforceMC.getRLEngine();
        
        // Initialize centralized configuration
        this.config = TrainingConfiguration.getInstance();
        
        ReinforceMC.LOGGER.info("TrainingParametersScreen now using centralized configuration with Russian localization");
    }
    
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        // Starting rows at y = 60 leaves room for the title at y = 15 and the column headers at y
        // = 40.
        int startY = 60;
        int leftColumn = MARGIN;
        // The right column starts 20 px past the centre. With field_230708_k_ = 400 it starts at x
        // = 220, so a 180 px row (one button at x, the other ending at x + 180) ends exactly at
        // 400, and the left row spans 20 to 200. These values must match the ones recomputed in
        // the drawing method.
        int rightColumn = field_230708_k_ / 2 + MARGIN;
        
        // Create parameter controls
        createParameterControls(leftColumn, rightColumn, startY);
        
        // Create preset buttons
        createPresetButtons(Math.min(startY + ROW_HEIGHT * 6, field_230709_l_ - 30));
        
        // Create control buttons
        createControlButtons();
    }
    
    /**
     * Each row's lambdas read the current value and pass value ± step to the setter. The steps are
     * 0.05 for the three thresholds, 50 for episode length, 0.001 for epsilon decay, 0.0005 for
     * learning rate, 0.1 for reward scale and 8 for batch size. Nothing here bounds the result, so
     * any limits must come from the setters.
     */
    private void createParameterControls(int leftColumn, int rightColumn, int startY) {
        // Action thresholds (left column)
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.camera_threshold").getString(),
            leftColumn, startY,
            () -> String.format("%.2f", config.getCameraActionThreshold()),
            () -> config.setCameraActionThreshold(config.getCameraActionThreshold() - 0.05f),
            () -> config.setCameraActionThreshold(config.getCameraActionThreshold() + 0.05f)
        );
        
        // Repeated float steps of 0.05f can drift a little from exact decimals, and the
        // two-decimal format hides that drift in the display.
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.key_threshold").getString(),
            leftColumn, startY + ROW_HEIGHT,
            () -> String.format("%.2f", config.getKeyActionThreshold()),
            () -> config.setKeyActionThreshold(config.getKeyActionThreshold() - 0.05f),
            () -> config.setKeyActionThreshold(config.getKeyActionThreshold() + 0.05f)
        );
        
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.mouse_threshold").getString(),
            leftColumn, startY + ROW_HEIGHT * 2,
            () -> String.format("%.2f", config.getMouseActionThreshold()),
            () -> config.setMouseActionThreshold(config.getMouseActionThreshold() - 0.05f),
            () -> config.setMouseActionThreshold(config.getMouseActionThreshold() + 0.05f)
        );
        
        // Integer step: a length of 1000 becomes 950 or 1050.
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.episode_length").getString(),
            leftColumn, startY + ROW_HEIGHT * 3,
            () -> String.format("%d", config.getMaxEpisodeLength()),
            () -> config.setMaxEpisodeLength(config.getMaxEpisodeLength() - 50),
            () -> config.setMaxEpisodeLength(config.getMaxEpisodeLength() + 50)
        );
        
        // Learning parameters (right column)
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.epsilon_decay").getString(),
            rightColumn, startY,
            () -> String.format("%.3f", config.getEpsilonDecayRate()),
            () -> config.setEpsilonDecayRate(config.getEpsilonDecayRate() - 0.001f),
            () -> config.setEpsilonDecayRate(config.getEpsilonDecayRate() + 0.001f)
        );
        
        // Shown to four decimals, so each press moves the last digit by 5, for example 0.0010 to
        // 0.0015.
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.learning_rate").getString(),
            rightColumn, startY + ROW_HEIGHT,
            () -> String.format("%.4f", config.getLearningRate()),
            () -> config.setLearningRate(config.getLearningRate() - 0.0005f),
            () -> config.setLearningRate(config.getLearningRate() + 0.0005f)
        );
        
        // A scale of 1.0 becomes 0.9 or 1.1 per press.
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.reward_scale").getString(),
            rightColumn, startY + ROW_HEIGHT * 2,
            () -> String.format("%.1f", config.getRewardScale()),
            () -> config.setRewardScale(config.getRewardScale() - 0.1f),
            () -> config.setRewardScale(config.getRewardScale() + 0.1f)
        );
        
        // A batch of 32 steps to 24 or 40.
        createParameterRow(
            new TranslationTextComponent("gui.reinforcemc.training_parameters.batch_size").getString(),
            rightColumn, startY + ROW_HEIGHT * 3,
            () -> String.format("%d", config.getBatchSize()),
            () -> config.setBatchSize(config.getBatchSize() - 8),
            () -> config.setBatchSize(config.getBatchSize() + 8)
        );
    }
    
    /**
     * Only the two buttons are created here: '-' at x and '+' at x + 160 (20 px button plus 140 px
     * gap). The text between them is drawn every frame by renderParameterLabels at x + 25.
     */
    private void createParameterRow(String label, int x, int y, ValueProvider valueProvider, 
                                   Runnable decreaseAction, Runnable increaseAction) {
        
        // Decrease button
        func_230480_a_(new Button(
            x, y, BUTTON_WIDTH, BUTTON_HEIGHT,
            new StringTextComponent("-"),
            button -> decreaseAction.run()
        ));
        
        // Increase button
        func_230480_a_(new Button(
            x + BUTTON_WIDTH + 140, y, BUTTON_WIDTH, BUTTON_HEIGHT,
            new StringTextComponent("+"),
            button -> increaseAction.run()
        ));
    }
    
    /**
     * Centres four 120 px buttons with 10 px gaps, 510 px in total. With field_230708_k_ = 854 the
     * first starts at (854 - 510) / 2 = 172. On screens narrower than 510 px, startX becomes
     * negative. Each preset only changes the configuration, and the new values show on the next
     * frame.
     */
    private void createPresetButtons(int y) {
        int buttonWidth = 120;
        int buttonHeight = 20;
        int spacing = 10;
        int totalWidth = (buttonWidth * 4) + (spacing * 3);
        int startX = (field_230708_k_ - totalWidth) / 2;
        
        // Conservative preset
        func_230480_a_(new Button(
            startX, y, buttonWidth, buttonHeight,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.conservative"),
            button -> config.applyConservativePreset()
        ));
        
        // Balanced preset
        func_230480_a_(new Button(
            startX + buttonWidth + spacing, y, buttonWidth, buttonHeight,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.balanced"),
            button -> config.applyBalancedPreset()
        ));
        
        // Aggressive preset
        func_230480_a_(new Button(
            startX + (buttonWidth + spacing) * 2, y, buttonWidth, buttonHeight,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.aggressive"),
            button -> config.applyAggressivePreset()
        ));
        
        // Fast training preset
        func_230480_a_(new Button(
            startX + (buttonWidth + spacing) * 3, y, buttonWidth, buttonHeight,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.fast_training"),
            button -> config.applyFastTrainingPreset()
        ));
    }
    
    /**
     * Places four buttons on one row 50 px above the bottom. Three 120 px buttons start at MARGIN,
     * MARGIN + 130 and MARGIN + 260 (10 px gaps), so the third ends at x = 400. The 110 px back
     * button starts 120 px from the right edge and so overlaps the third button when
     * field_230708_k_ is below 520.
     */
    private void createControlButtons() {
        int buttonY = field_230709_l_ - 50;
        
        // Show current configuration
        func_230480_a_(new Button(
            MARGIN, buttonY, 120, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.show_config"),
            button -> showCurrentConfiguration()
        ));
        
        // Reset to defaults
        func_230480_a_(new Button(
            MARGIN + 130, buttonY, 120, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.reset_defaults"),
            button -> config.resetToDefaults()
        ));
        
        // Export configuration (to console)
        func_230480_a_(new Button(
            MARGIN + 260, buttonY, 120, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training_parameters.export_config"),
            button -> exportConfiguration()
        ));
        
        // Back button
        func_230480_a_(new Button(
            field_230708_k_ - 120, buttonY, 110, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.back"),
            button -> field_230706_i_.func_147108_a(parent) // displayGuiScreen -> func_147108_a
        ));
    }
    
    /**
     * Writes only to the log; nothing is shown on screen.
     */
    private void showCurrentConfiguration() {
        // Log current configuration to console for reference
        ReinforceMC.LOGGER.info("Current configuration: {}", config.getConfigurationSummary());
    }
    
    /**
     * Logs the same summary as showCurrentConfiguration with a different message prefix; no file
     * is written here.
     */
    private void exportConfiguration() {
        // Export configuration to console
        ReinforceMC.LOGGER.info("Exporting configuration: {}", config.getConfigurationSummary());
    }
    
    /**
     * Order matters: the background is drawn first so that all text lands on top of it, and the
     * superclass call comes last.
     */
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(matrixStack);
        
        // Title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, this.field_230708_k_ / 2, 15, 0xFFFFFF);
        
        // These three values are recomputed instead of stored, and they must stay equal to the
        // ones in the widget-building method so that labels line up with their buttons.
        int startY = 60;
        int leftColumn = MARGIN;
        int rightColumn = field_230708_k_ / 2 + MARGIN;
        
        // Column headers
        func_238476_c_(matrixStack, this.field_230712_o_, 
            "§6" + new TranslationTextComponent("gui.reinforcemc.training_parameters.action_thresholds").getString(), 
            leftColumn, startY - 20, 0xFFD700);
        
        // '§6' is Minecraft's gold formatting code, placed before each translated section header.
        func_238476_c_(matrixStack, this.field_230712_o_, 
            "§6" + new TranslationTextComponent("gui.reinforcemc.training_parameters.learning_parameters").getString(), 
            rightColumn, startY - 20, 0xFFD700);
        
        // Parameter labels and values
        renderParameterLabels(matrixStack, leftColumn, rightColumn, startY);
        
        // Preset section header
        int presetY = Math.min(startY + ROW_HEIGHT * 6, field_230709_l_ - 30);
        // Uses the same min() as the preset buttons, so the header sits 15 px above them wherever
        // they land.
        func_238471_a_(matrixStack, this.field_230712_o_, 
            "§6" + new TranslationTextComponent("gui.reinforcemc.training_parameters.quick_presets").getString(), 
            field_230708_k_ / 2, presetY - 15, 0xFFD700);
        
        // Training status
        if (rlEngine != null) {
            // The status line needs both a non-null engine and non-null stats; otherwise it is
            // skipped.
            RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
            if (stats != null) {
                // '§a' and '§c' colour the state green or red. This line sits at the bottom minus
                // 80, above the summary at minus 65 and the control buttons at minus 50.
                String statusText = String.format("Training: %s | Steps: %d | Reward: %.2f",
                    stats.isTraining ? "§aActive" : "§cInactive",
                    stats.currentSteps,
                    stats.totalReward);
                func_238471_a_(matrixStack, this.field_230712_o_, statusText, 
                    field_230708_k_ / 2, field_230709_l_ - 80, 0xFFFFFF);
            }
        }
        
        // Configuration summary
        String configSummary = String.format("§7Config: lr=%.4f, batch=%d, thresholds=[%.2f,%.2f,%.2f]",
            config.getLearningRate(),
            config.getBatchSize(),
            config.getCameraActionThreshold(),
            config.getKeyActionThreshold(),
            config.getMouseActionThreshold());
        func_238471_a_(matrixStack, this.field_230712_o_, configSummary, 
            field_230708_k_ / 2, field_230709_l_ - 65, 0x888888);
        
        // Called after all text has been drawn.
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Labels start at column + 25, 5 px after the 20 px '-' button, and each row's y + 5 roughly
     * centres a line of text on its 20 px buttons. These labels are fixed English strings, not
     * translation keys.
     */
    private void renderParameterLabels(MatrixStack matrixStack, int leftColumn, int rightColumn, int startY) {
        int textColor = 0xAAFFAA;
        
        // Left column labels
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Camera Threshold: %.2f", config.getCameraActionThreshold()),
            leftColumn + 25, startY + 5, textColor);
        
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Key Threshold: %.2f", config.getKeyActionThreshold()),
            leftColumn + 25, startY + ROW_HEIGHT + 5, textColor);
        
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Mouse Threshold: %.2f", config.getMouseActionThreshold()),
            leftColumn + 25, startY + ROW_HEIGHT * 2 + 5, textColor);
        
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Episode Length: %d", config.getMaxEpisodeLength()),
            leftColumn + 25, startY + ROW_HEIGHT * 3 + 5, textColor);
        
        // Right column labels
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Epsilon Decay: %.3f", config.getEpsilonDecayRate()),
            rightColumn + 25, startY + 5, textColor);
        
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Learning Rate: %.4f", config.getLearningRate()),
            rightColumn + 25, startY + ROW_HEIGHT + 5, textColor);
        
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Reward Scale: %.1f", config.getRewardScale()),
            rightColumn + 25, startY + ROW_HEIGHT * 2 + 5, textColor);
        
        func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Batch Size: %d", config.getBatchSize()),
            rightColumn + 25, startY + ROW_HEIGHT * 3 + 5, textColor);
    }
    
    
    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
