/*
 * Builds a control screen for the RL engine that starts or stops training, pauses, emergency-stops
 * and resets it, switches Dexland Duels mode and the algorithmic mode of the engine's execution
 * manager, and draws live statistics and configuration. The engine and config manager are fetched
 * once in the constructor and either may be null, so each action and panel checks for that first.
 * Every button handler calls the engine and then updateButtonStates, which also runs after the
 * buttons are built and on every twentieth periodic call, so enabled flags and labels follow the
 * engine's state. Rendering draws the background and all text first, then lets the parent draw the
 * buttons on top.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.core.DexlandDuelsManager;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.core.RLEpisodeManager;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

public class TrainingControlScreen extends Screen {
    
    /**
     * Screen that the Back button reopens; it is kept as given and never changed.
     */
    private final Screen parent;
    
    // Engine references
    private RLEngine rlEngine;
    /**
     * Read once in the constructor; when null, the Configuration section of the statistics panel
     * is skipped.
     */
    private ConfigManager configManager;
    
    // GUI Components
    private Button startStopButton;
    /**
     * Button fields are kept so updateButtonStates can change their labels and enabled flags
     * later; they stay null until the setup method runs, which is why every use checks for null.
     */
    private Button pauseResumeButton;
    private Button emergencyStopButton;
    private Button resetSessionButton;
    private Button dexlandDuelsButton;
    private Button algorithmicModeButton;
    private Button backButton;
    
    // Dexland Duels mode, as the manager has it when the screen opens
    private boolean dexlandDuelsEnabled = DexlandDuelsManager.getInstance().isEnabled();
    
    // Updates
    private int updateTicks = 0;
    /**
     * Lowering this refreshes button labels and enabled flags more often; the text panels are
     * redrawn on every render call whatever this value is.
     */
    private static final int UPDATE_INTERVAL = 20; // 1 second
    
    // Layout
    private static final int BUTTON_WIDTH = 150;
    /**
     * With a height of 20 and a spacing of 25, each pair of stacked buttons has a 5 px gap between
     * them.
     */
    private static final int BUTTON_HEIGHT = 20;
    /**
     * Vertical distance between the tops of buttons in the right column, counted in slots from
     * startY: slot 0 is Start/Stop and slot 5 is Dexland Duels.
     */
    private static final int SPACING = 25;
    
    /**
     * Stores the parent and pulls the shared engine and config manager; neither field is assigned
     * anywhere else, so this screen keeps whatever these calls returned, null included.
     */
    public TrainingControlScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.training"));
        this.parent = parent;
        
        // Get engine references
        this.rlEngine = ReinforceMC.getRLEngine();
        // When the engine is null here, every action button handler returns at once and the status
        // line reports that the engine is not initialized.
        this.configManager = ReinforceMC.getConfigManager();
    }
    
    /**
     * Builds the buttons from the current width and height and then syncs their state; it depends
     * on the layout fields being set before it runs.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        // centerX is used only for the Back button, which starts 75 px left of centre so that its
        // 150 px width is centred.
        int centerX = this.field_230708_k_ / 2;
        int rightPanelX = (this.field_230708_k_ / 2) + 20;
        // Example: with a height of 240, startY is 60, so the slots fall at y 60, 85, 110, 135,
        // 160 and 185.
        int startY = (this.field_230709_l_ / 2) - 60;
        
        // Start/Stop Button
        this.startStopButton = this.func_230480_a_(new Button(
            rightPanelX,
            startY,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            getStartStopText(),
            button -> toggleTraining()
        ));
        
        // Pause/Resume Button
        this.pauseResumeButton = this.func_230480_a_(new Button(
            rightPanelX,
            startY + SPACING,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            getPauseResumeText(),
            button -> togglePause()
        ));
        
        // Emergency Stop Button
        this.emergencyStopButton = this.func_230480_a_(new Button(
            rightPanelX,
            startY + SPACING * 2,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training.emergency_stop"),
            button -> emergencyStop()
        ));
        
        // Reset Session Button
        this.resetSessionButton = this.func_230480_a_(new Button(
            rightPanelX,
            startY + SPACING * 3,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.training.reset"),
            button -> resetSession()
        ));
        
        // Dexland Duels Button
        this.dexlandDuelsButton = this.func_230480_a_(new Button(
            rightPanelX,
            startY + SPACING * 5,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            getDexlandDuelsText(),
            button -> toggleDexlandDuels()
        ));
        
        // This button takes slot 4, above the Dexland Duels button in slot 5, so nothing sits
        // between Dexland Duels and the description under it. updateButtonStates builds the same
        // label, so edit the text in both places.
        this.algorithmicModeButton = this.func_230480_a_(new Button(
            rightPanelX,
            startY + SPACING * 4,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            new StringTextComponent("Без RL-движка: " + (rlEngine != null && rlEngine.getExecutionManager() != null && rlEngine.getExecutionManager().isAlgorithmicModeEnabled() ? "ON" : "OFF")),
            button -> toggleAlgorithmicMode()
        ));
        
        // Back Button
        this.backButton = this.func_230480_a_(new Button(
            centerX - 75,
            this.field_230709_l_ - 30,
            BUTTON_WIDTH,
            BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.back"),
            button -> this.field_230706_i_.func_147108_a(parent)
        ));
        
        // Enabled flags are set only in updateButtonStates, so without this call every button
        // would stay enabled until the first periodic refresh.
        updateButtonStates();
    }
    
    @Override
    public void func_231023_e_() {
        // Keeps the parent's per-call behaviour before running this screen's refresh counter.
        super.func_231023_e_();
        
        updateTicks++;
        
        // Update data periodically
        if (updateTicks >= UPDATE_INTERVAL) {
            // Resetting to 0 rather than subtracting means a refresh happens on every 20th call
            // exactly.
            updateTicks = 0;
            updateButtonStates();
        }
    }
    
    /**
     * The label depends only on isTraining; with no engine it reads Start Training, and that
     * button is disabled by updateButtonStates.
     */
    private StringTextComponent getStartStopText() {
        if (rlEngine != null && rlEngine.isTraining()) {
            return new StringTextComponent("Stop Training");
        } else {
            return new StringTextComponent("Start Training");
        }
    }
    
    private StringTextComponent getPauseResumeText() {
        // Resume shows only when training is on but the engine is not running, the same case that
        // renderTrainingStatus reports as PAUSED.
        if (rlEngine != null && !rlEngine.isRunning() && rlEngine.isTraining()) {
            return new StringTextComponent("Resume");
        } else {
            return new StringTextComponent("Pause");
        }
    }
    
    /**
     * A single handler serves both directions: it reads isTraining at click time and calls the
     * opposite action.
     */
    private void toggleTraining() {
        if (rlEngine == null) return;
        
        try {
            if (rlEngine.isTraining()) {
                rlEngine.stopTraining();
                ReinforceMC.LOGGER.info("Training stopped via GUI");
            } else {
                rlEngine.startTraining();
                ReinforceMC.LOGGER.info("Training started via GUI");
            }
        } catch (Exception e) {
            // Exceptions are logged and not rethrown, so a failed engine call leaves the screen
            // open and still refreshes the buttons below.
            ReinforceMC.LOGGER.error("Error toggling training: ", e);
        }
        
        updateButtonStates();
    }
    
    /**
     * Pausing and resuming are both left to the engine's own togglePause; the label is then
     * rebuilt from isRunning and isTraining.
     */
    private void togglePause() {
        if (rlEngine == null) return;
        
        try {
            rlEngine.togglePause();
            ReinforceMC.LOGGER.info("Training pause toggled via GUI");
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error toggling pause: ", e);
        }
        
        updateButtonStates();
    }
    
    /**
     * Logged at warn level, unlike the other actions, and then the buttons are refreshed so the
     * enabled flags match whatever state the engine reaches.
     */
    private void emergencyStop() {
        if (rlEngine == null) return;
        
        try {
            rlEngine.emergencyStop();
            ReinforceMC.LOGGER.warn("Emergency stop activated via GUI");
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error during emergency stop: ", e);
        }
        
        updateButtonStates();
    }
    
    /**
     * This button is enabled only while training is off, but the handler itself does not check
     * that.
     */
    private void resetSession() {
        if (rlEngine == null) return;
        
        try {
            rlEngine.resetSession();
            ReinforceMC.LOGGER.info("Training session reset via GUI");
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error resetting session: ", e);
        }
        
        updateButtonStates();
    }
    
    private StringTextComponent getDexlandDuelsText() {
        // The label comes from the local flag and not from the manager; §a and §c are Minecraft
        // formatting codes that colour ON green and OFF red.
        if (dexlandDuelsEnabled) {
            return new StringTextComponent("Dexland Duels: §aON");
        } else {
            return new StringTextComponent("Dexland Duels: §cOFF");
        }
    }
    
    /**
     * The local flag is flipped first and then pushed to the shared manager, so the label and the
     * manager agree after each click.
     */
    private void toggleDexlandDuels() {
        dexlandDuelsEnabled = !dexlandDuelsEnabled;
        
        // Update DexlandDuelsManager
        DexlandDuelsManager dexlandManager = DexlandDuelsManager.getInstance();
        dexlandManager.setEnabled(dexlandDuelsEnabled);
        
        // Set RL engine reference for the manager
        if (rlEngine != null) {
            // The engine reference is passed again on every toggle; with a null engine the manager
            // keeps whatever reference it already had.
            dexlandManager.setRLEngine(rlEngine);
        }
        
        if (dexlandDuelsEnabled) {
            ReinforceMC.LOGGER.info("Dexland Duels mode enabled via GUI");
        } else {
            ReinforceMC.LOGGER.info("Dexland Duels mode disabled via GUI");
        }
        
        updateButtonStates();
    }
    /**
     * Reads the current mode from the execution manager and writes its negation; if the engine or
     * execution manager is null the click does nothing at all, not even a refresh.
     */
    private void toggleAlgorithmicMode() {
        if (rlEngine != null && rlEngine.getExecutionManager() != null) {
            boolean isEnabled = rlEngine.getExecutionManager().isAlgorithmicModeEnabled();
            rlEngine.getExecutionManager().setAlgorithmicModeEnabled(!isEnabled);
            updateButtonStates();
        }
    }
    
    private void updateButtonStates() {
        // Enabling rules: Start/Stop and algorithmic mode need an engine, Pause only while
        // training, Emergency Stop while training or running, Reset only while not training, and
        // Dexland Duels always.
        boolean engineAvailable = rlEngine != null;
        boolean isTraining = engineAvailable && rlEngine.isTraining();
        boolean isRunning = engineAvailable && rlEngine.isRunning();
        
        if (startStopButton != null) {
            startStopButton.field_230693_o_ = engineAvailable;
            startStopButton.func_238482_a_(getStartStopText());
        }
        
        if (pauseResumeButton != null) {
            pauseResumeButton.field_230693_o_ = engineAvailable && isTraining;
            pauseResumeButton.func_238482_a_(getPauseResumeText());
        }
        
        if (emergencyStopButton != null) {
            // Emergency Stop has a fixed label, so only its enabled flag is updated here.
            emergencyStopButton.field_230693_o_ = engineAvailable && (isTraining || isRunning);
        }
        
        if (resetSessionButton != null) {
            resetSessionButton.field_230693_o_ = engineAvailable && !isTraining;
        }
        
        if (dexlandDuelsButton != null) {
            dexlandDuelsButton.field_230693_o_ = true; // Always available
            dexlandDuelsButton.func_238482_a_(getDexlandDuelsText());
        }
        
        if (algorithmicModeButton != null) {
            algorithmicModeButton.field_230693_o_ = rlEngine != null;
            // Must build the same label as the setup method so the text does not change on the
            // first refresh.
            algorithmicModeButton.func_238482_a_(new StringTextComponent("Без RL-движка: " + (rlEngine != null && rlEngine.getExecutionManager() != null && rlEngine.getExecutionManager().isAlgorithmicModeEnabled() ? "ON" : "OFF")));
        }
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Background comes first so that all the text and buttons drawn afterwards appear on top
        // of it.
        this.func_230446_a_(matrixStack);
        
        // Title
        this.func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, 
            this.field_230708_k_ / 2, 20, 0xFFFFFF);
        
        // Training Status
        renderTrainingStatus(matrixStack);
        
        // Detailed Statistics
        renderDetailedStatistics(matrixStack);
        
        // Control Panel
        renderControlPanel(matrixStack);
        
        // Dexland Duels Description
        renderDexlandDuelsDescription(matrixStack);
        
        // Called last so the buttons are drawn over the text panels.
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Draws one centred line at y 50: red when there is no engine, otherwise a coloured status
     * word.
     */
    private void renderTrainingStatus(MatrixStack matrixStack) {
        int centerX = this.field_230708_k_ / 2;
        int statusY = 50;
        
        if (rlEngine == null) {
            this.func_238471_a_(matrixStack, this.field_230712_o_, 
                "RL Engine not initialized", centerX, statusY, 0xFF5555);
            return;
        }
        
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        String status;
        int statusColor;
        
        // TRAINING and PAUSED are chosen from the snapshot's isTraining plus a live isRunning
        // call, while RUNNING uses the snapshot's isRunning.
        if (stats.isTraining) {
            if (!rlEngine.isRunning()) {
                status = "PAUSED";
                statusColor = 0xFFAAAA00;
            } else {
                status = "TRAINING";
                statusColor = 0xFF55FF55;
            }
        } else if (stats.isRunning) {
            status = "RUNNING";
            statusColor = 0xFFFFAA55;
        } else {
            status = "STOPPED";
            statusColor = 0xFF555555;
        }
        
        this.func_238471_a_(matrixStack, this.field_230712_o_, 
            "Status: " + status, centerX, statusY, statusColor);
    }
    
    /**
     * Left column starting at x 20 and y 80; each line advances 15 px, and each header adds 5 px
     * more.
     */
    private void renderDetailedStatistics(MatrixStack matrixStack) {
        if (rlEngine == null) return;
        
        RLEpisodeManager.TrainingStats stats = rlEngine.getStats();
        int leftX = 20;
        int y = 80;
        int lineHeight = 15;
        
        // Header
        this.func_238476_c_(matrixStack, this.field_230712_o_, "Training Statistics:", leftX, y, 0xFFFFFF);
        y += lineHeight + 5;
        
        // Basic stats
        this.func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Current Steps: %,d", stats.currentSteps), leftX, y, 0xAAAAAA);
        y += lineHeight;
        
        this.func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Total Steps: %,d", stats.totalSteps), leftX, y, 0xAAAAAA);
        y += lineHeight;
        
        this.func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Session Reward: %.3f", stats.totalReward), leftX, y, 0xAAAAAA);
        y += lineHeight;
        
        this.func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Average Reward: %.3f", stats.averageReward), leftX, y, 0xAAAAAA);
        y += lineHeight;
        
        this.func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Duration: %s", formatDuration(stats.sessionDuration / 1000)), leftX, y, 0xAAAAAA);
        y += lineHeight * 2;
        
        // Model info
        this.func_238476_c_(matrixStack, this.field_230712_o_, "Model Information:", leftX, y, 0xFFFFFF);
        y += lineHeight + 5;
        
        this.func_238476_c_(matrixStack, this.field_230712_o_, 
            String.format("Model Steps: %,d", stats.modelTrainingSteps), leftX, y, 0xAAAAAA);
        y += lineHeight;
        
        // Engine status while training
        if (stats.isTraining) {
            
            y += lineHeight;
            
            this.func_238476_c_(matrixStack, this.field_230712_o_, "Status:", leftX, y, 0xFFFFFF);
            y += lineHeight + 5;
            
            String runningStatus = stats.isRunning ? "Active" : "Paused";
            this.func_238476_c_(matrixStack, this.field_230712_o_, 
                "Engine: " + runningStatus, leftX, y, 0xAAAAAA);
            y += lineHeight;
            
            this.func_238476_c_(matrixStack, this.field_230712_o_, 
                "Training: Active", leftX, y, 0xAAAAAA);
            y += lineHeight;
        }
        
        // Configuration info
        if (configManager != null) {
            ConfigManager.MainConfig config = configManager.getMainConfig();
            TrainingConfiguration trainingConfig = TrainingConfiguration.getInstance();
            y += lineHeight;
            
            this.func_238476_c_(matrixStack, this.field_230712_o_, "Configuration:", leftX, y, 0xFFFFFF);
            y += lineHeight + 5;
            
            // 0 maps to Screenshot, 1 to Coordinates, and any other value, including unexpected
            // ones, to Combined.
            String inputType = config.getInputType() == 0 ? "Screenshot" : 
                              (config.getInputType() == 1 ? "Coordinates" : "Combined");
            this.func_238476_c_(matrixStack, this.field_230712_o_, 
                "Input: " + inputType, leftX, y, 0xAAAAAA);
            y += lineHeight;
            
            this.func_238476_c_(matrixStack, this.field_230712_o_, 
                "Template: " + config.getCurrentTemplate(), leftX, y, 0xAAAAAA);
            y += lineHeight;
            
            // Resolution is shown only for types 0 and 2, so a value of 3 is labelled Combined but
            // has no resolution line.
            if (config.getInputType() == 0 || config.getInputType() == 2) {
                this.func_238476_c_(matrixStack, this.field_230712_o_, 
                    String.format("Resolution: %dx%d", config.getScreenshotWidth(), config.getScreenshotHeight()), leftX, y, 0xAAAAAA);
                y += lineHeight;
            }
            
            // Batch size comes from the TrainingConfiguration singleton and not from the main
            // config read above.
            this.func_238476_c_(matrixStack, this.field_230712_o_, 
                String.format("Batch Size: %d", trainingConfig.getBatchSize()), leftX, y, 0xAAAAAA);
        }
    }
    
    private void renderControlPanel(MatrixStack matrixStack) {
        // Uses the same x as the button column so the header lines up with the buttons below it.
        int rightX = (this.field_230708_k_ / 2) + 20;
        int y = 80;
        
        // Control panel header
        this.func_238476_c_(matrixStack, this.field_230712_o_, "Training Controls:", rightX, y, 0xFFFFFF);
        
        // Buttons are rendered automatically by parent class
    }
    
    /**
     * Examples: 45 gives 45s, 125 gives 2m 5s, and 3725 gives 1h 2m 5s; negative values take the
     * first branch.
     */
    private String formatDuration(long seconds) {
        if (seconds < 60) return seconds + "s";
        if (seconds < 3600) return (seconds / 60) + "m " + (seconds % 60) + "s";
        
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        return hours + "h " + minutes + "m " + secs + "s";
    }
    
    private void renderDexlandDuelsDescription(MatrixStack matrixStack) {
        int centerX = this.field_230708_k_ / 2;
        int rightPanelX = (this.field_230708_k_ / 2) + 20;
        int startY = (this.field_230709_l_ / 2) - 60;
        // Repeats the layout maths from the setup method, so changes to the slot positions there
        // must be mirrored here.
        int dexlandButtonY = startY + SPACING * 5;
        int backButtonY = this.field_230709_l_ - 30;
        
        // Position description between Dexland Duels button and Back button
        int descriptionY = (dexlandButtonY + BUTTON_HEIGHT + backButtonY) / 2;
        
        String description = "§f«Dexland Duels» mode is designed specifically for training on a pay-to-win Dexland Server";
        this.func_238471_a_(matrixStack, this.field_230712_o_, description, centerX, descriptionY, 0xFFFFFF);
    }
    
    @Override
    public boolean func_231177_au__() {
        return false; // Don't pause the game when opening screen
    }
    
}
