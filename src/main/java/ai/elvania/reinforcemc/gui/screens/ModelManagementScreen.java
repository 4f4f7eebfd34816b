/*
 * Lists the model files in the configured models directory and lets the user pick one with the
 * mouse, then load it, delete it, export it, or create a fresh timestamped model. The list of
 * names, the selected index and the scroll offset are shared state: the click and scroll handlers
 * change them, the action methods read them, and each render pass draws from them. Any change to
 * the list or the selection goes through updateButtonStates, so a button is enabled only when its
 * action has what it needs. Status text from each action fades out over five seconds at the bottom
 * of the screen.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.core.RLEngine;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * Screen for managing ReinforceMC models.
 * 
 * Allows users to view, load, delete, and manage model files.
 */
public class ModelManagementScreen extends Screen {

    /**
     * Screen handed to field_230706_i_.func_147108_a by the back button, so closing this screen
     * returns to it.
     */
    private final Screen parent;
    /**
     * Fetched once in the constructor; when null, loading and creating models are refused and
     * their buttons are turned off.
     */
    private RLEngine rlEngine;
    private ConfigManager configManager;
    
    // UI Components
    private Button loadModelButton;
    private Button deleteModelButton;
    private Button exportModelButton;
    private Button newModelButton;
    private Button backButton;
    
    // Model list data
    private List<String> availableModels;
    /**
     * Index into availableModels, or -1 for no selection. It can fall out of range after the list
     * changes, so every reader checks both bounds before calling get.
     */
    private int selectedModelIndex = -1;
    /**
     * Index of the first list entry drawn; the scroll handler keeps it between 0 and size minus
     * ITEMS_PER_PAGE.
     */
    private int scrollOffset = 0;
    
    // Constants
    private static final int BUTTON_WIDTH = 150;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SPACING = 25;
    private static final int LIST_WIDTH = 200;
    private static final int LIST_HEIGHT = 150;
    /**
     * Seven rows of 20 pixels fill 140 of the 150-pixel list, which leaves a 10-pixel strip at the
     * bottom with no row.
     */
    private static final int ITEMS_PER_PAGE = 7;
    
    // Status messages
    private String statusMessage = "";
    /**
     * RGB only; renderStatusMessage masks it to 24 bits and puts its own alpha in the top byte.
     */
    private int statusColor = 0xFFFFFF;
    /**
     * Time in milliseconds when the message was set, used to fade it and later clear it.
     */
    private long statusMessageTime = 0;

    /**
     * The list is read here, before any buttons exist, so the null checks in updateButtonStates
     * are what keep this first refresh from failing.
     */
    public ModelManagementScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.model_management"));
        this.parent = parent;
        this.rlEngine = ReinforceMC.getRLEngine();
        this.configManager = ReinforceMC.getConfigManager();
        
        refreshModelList();
    }

    /**
     * Places the four selection-dependent action buttons in a column at centerX + 120, starting at
     * y 80 and spaced 25 apart. The refresh and open-folder buttons sit on row six (y 230), and
     * the back button sits 30 above field_230709_l_. Only buttons whose state changes are kept in
     * fields.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        int centerX = this.field_230708_k_ / 2;
        int rightPanelX = centerX + 120;
        int startY = 80;
        
        // Model action buttons
        this.loadModelButton = this.func_230480_a_(new Button(
            rightPanelX, startY, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management.load_model"),
            button -> this.loadSelectedModel()
        ));
        
        this.deleteModelButton = this.func_230480_a_(new Button(
            rightPanelX, startY + SPACING, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management.delete_model"),
            button -> this.deleteSelectedModel()
        ));
        
        this.exportModelButton = this.func_230480_a_(new Button(
            rightPanelX, startY + SPACING * 2, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management.export_model"),
            button -> this.exportSelectedModel()
        ));
        
        this.newModelButton = this.func_230480_a_(new Button(
            rightPanelX, startY + SPACING * 3, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management.new_model"),
            button -> this.createNewModel()
        ));
        
        // Refresh button
        this.func_230480_a_(new Button(
            centerX - BUTTON_WIDTH / 2, startY + SPACING * 6, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management.refresh"),
            button -> this.refreshModelList()
        ));
        
        // Open folder button
        this.func_230480_a_(new Button(
            centerX + 85, startY + SPACING * 6, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.model_management.open_folder"),
            button -> this.openModelsFolder()
        ));
        
        // Back button
        this.backButton = this.func_230480_a_(new Button(
            centerX - BUTTON_WIDTH / 2, this.field_230709_l_ - 30, BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.back"),
            button -> this.field_230706_i_.func_147108_a(this.parent)
        ));
        
        // The button fields were just replaced, so their enabled state must be set again from the
        // current selection and engine.
        updateButtonStates();
    }
    
    /**
     * Loads the selected model.
     */
    private void loadSelectedModel() {
        // Runs before get, so a stale index left by a list change gives a message instead of an
        // exception.
        if (selectedModelIndex < 0 || selectedModelIndex >= availableModels.size()) {
            setStatusMessage("No model selected", 0xFFAA55);
            return;
        }
        
        if (rlEngine == null) {
            setStatusMessage("RL Engine not available", 0xFF5555);
            return;
        }
        
        String selectedModel = availableModels.get(selectedModelIndex);
        
        try {
            // The bare name without ".pt" is passed, the same form the list holds.
            boolean success = rlEngine.getModelManager().loadModelFrom(selectedModel);
            if (success) {
                setStatusMessage("Model loaded: " + selectedModel, 0x55FF55);
                
                // Update config to mark this as current model
                configManager.getMainConfig().setCurrentModel(selectedModel);
                // The config is changed and saved only after a successful load, so a failed load
                // leaves the recorded current model as it was.
                configManager.saveMainConfig();
                
                ReinforceMC.LOGGER.info("Model loaded successfully: {}", selectedModel);
            } else {
                setStatusMessage("Failed to load model", 0xFF5555);
                ReinforceMC.LOGGER.error("Failed to load model: {}", selectedModel);
            }
        } catch (Exception e) {
            setStatusMessage("Error loading model: " + e.getMessage(), 0xFF5555);
            ReinforceMC.LOGGER.error("Error loading model: ", e);
        }
    }
    
    /**
     * Deletes the selected model.
     */
    private void deleteSelectedModel() {
        if (selectedModelIndex < 0 || selectedModelIndex >= availableModels.size()) {
            setStatusMessage("No model selected", 0xFFAA55);
            return;
        }
        
        String selectedModel = availableModels.get(selectedModelIndex);
        
        try {
            File modelFile = new File(configManager.getModelsDirectory(), selectedModel + ".pt");
            
            // Because of the short-circuit, delete is only tried on an existing file, and a
            // missing file or a refused delete both end in the failure message.
            if (modelFile.exists() && modelFile.delete()) {
                setStatusMessage("Model deleted: " + selectedModel, 0x55FF55);
                refreshModelList();
                // Clears the selection even though the refresh already moved it to -1 when the
                // deleted name disappeared.
                selectedModelIndex = -1;
                ReinforceMC.LOGGER.info("Model deleted: {}", selectedModel);
            } else {
                setStatusMessage("Failed to delete model", 0xFF5555);
                ReinforceMC.LOGGER.error("Failed to delete model file: {}", modelFile);
            }
        } catch (Exception e) {
            setStatusMessage("Error deleting model: " + e.getMessage(), 0xFF5555);
            ReinforceMC.LOGGER.error("Error deleting model: ", e);
        }
        
        // Needed because refreshModelList updated the buttons before the selection was cleared,
        // and the failure path never refreshed at all.
        updateButtonStates();
    }
    
    /**
     * Exports the selected model.
     */
    private void exportSelectedModel() {
        if (selectedModelIndex < 0 || selectedModelIndex >= availableModels.size()) {
            setStatusMessage("No model selected", 0xFFAA55);
            return;
        }
        
        String selectedModel = availableModels.get(selectedModelIndex);
        
        // TODO: Implement model export functionality
        setStatusMessage("Export feature coming soon: " + selectedModel, 0xAAAA55);
        ReinforceMC.LOGGER.info("Export requested for model: {}", selectedModel);
    }
    
    /**
     * Creates a new model and saves it with a timestamp filename.
     */
    private void createNewModel() {
        if (rlEngine == null) {
            setStatusMessage("RL Engine not available", 0xFF5555);
            return;
        }
        
        // Steps run in order with no rollback: if saving throws, the session has already been
        // reset, but the config and the file manager keep the old model name.
        try {
            // Generate timestamp-based model name
            String timestamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
            // The date fields are zero-padded and run from year down to second, so a later
            // creation time gives a name that compares greater as a string; the descending sort in
            // refreshModelList relies on this to put the newest model first.
            String newModelName = "reinforcemc_" + timestamp;
            
            // Reset the current session
            rlEngine.resetSession();
            
            // Save the new model with timestamp name
            rlEngine.getModelManager().saveModelAs(newModelName);
            
            // Update config to use this as current model
            configManager.getMainConfig().setCurrentModel(newModelName);
            // The config and the file manager are both given newModelName, so the two records of
            // the current model agree.
            configManager.saveMainConfig();
            
            // Update the RL Engine's model name tracking
            rlEngine.getModelManager().getFileManager().setCurrentModelName(newModelName);
            
            // Refresh the model list to show the new model
            refreshModelList();
            
            // Set after the refresh, which can overwrite the status with its own error message if
            // reading the directory fails.
            setStatusMessage("New model created: " + newModelName, 0x55FF55);
            ReinforceMC.LOGGER.info("New model created and saved: {}", newModelName);
            
        } catch (Exception e) {
            setStatusMessage("Error creating new model: " + e.getMessage(), 0xFF5555);
            ReinforceMC.LOGGER.error("Error creating new model: ", e);
        }
    }
    
    /**
     * Refreshes the list of available models.
     */
    private void refreshModelList() {
        // A fresh list replaces the old one even if reading fails. The selection follows the
        // selected model's name to its new index, or is cleared when that model is gone. Every
        // reader still checks its bounds.
        String selectedModel = availableModels != null && selectedModelIndex >= 0
            && selectedModelIndex < availableModels.size() ? availableModels.get(selectedModelIndex) : null;
        // Built first so that even a failure inside the try leaves an empty list rather than null,
        // which the click, scroll and render code all dereference.
        availableModels = new ArrayList<>();
        
        try {
            File modelsDir = new File(configManager.getModelsDirectory());
            
            if (modelsDir.exists() && modelsDir.isDirectory()) {
                // Only names ending in ".pt" are kept. listFiles returns null on an I/O error, and
                // the null check below turns that into an empty list.
                File[] modelFiles = modelsDir.listFiles((dir, name) -> name.endsWith(".pt"));
                
                if (modelFiles != null) {
                    // The file order from listFiles is not defined, so the names are collected as
                    // found and put in order by the descending sort below.
                    for (File modelFile : modelFiles) {
                        String modelName = modelFile.getName().replace(".pt", "");
                        availableModels.add(modelName);
                    }
                }
            }
            
            // Sort models by name (newest first for timestamp-based names)
            availableModels.sort((a, b) -> b.compareTo(a));
            
            ReinforceMC.LOGGER.info("Found {} models", availableModels.size());
        } catch (Exception e) {
            setStatusMessage("Error reading models directory", 0xFF5555);
            ReinforceMC.LOGGER.error("Error refreshing model list: ", e);
        }
        // indexOf(null) gives -1 because the list never holds null, so a missing prior selection
        // becomes no selection.
        selectedModelIndex = availableModels.indexOf(selectedModel);
        
        updateButtonStates();
    }
    
    /**
     * Opens the models folder in the system file explorer.
     */
    private void openModelsFolder() {
        try {
            File modelsDir = new File(configManager.getModelsDirectory());
            
            // The directory is created first so the explorer command has an existing path to open.
            if (!modelsDir.exists()) {
                modelsDir.mkdirs();
            }
            
            // The path is wrapped in quotes so that spaces in it stay part of one argument.
            String command = "explorer \"" + modelsDir.getAbsolutePath() + "\"";
            Runtime.getRuntime().exec(command);
            
            setStatusMessage("Opened models folder in Explorer", 0x55FF55);
            ReinforceMC.LOGGER.info("Opened models folder: {}", modelsDir.getAbsolutePath());
        } catch (Exception e) {
            setStatusMessage("Error opening folder: " + e.getMessage(), 0xFF5555);
            ReinforceMC.LOGGER.error("Error opening models folder: ", e);
        }
    }
    
    /**
     * Updates button states based on current selection.
     */
    private void updateButtonStates() {
        // Load needs both an engine and a selection, delete and export need only a selection, and
        // new needs only the engine.
        boolean engineAvailable = rlEngine != null;
        boolean modelSelected = selectedModelIndex >= 0 && selectedModelIndex < availableModels.size();
        
        // Each button is checked for null because this also runs from the constructor, before
        // func_231160_c_ has built them.
        if (loadModelButton != null) {
            loadModelButton.field_230693_o_ = engineAvailable && modelSelected;
        }
        
        if (deleteModelButton != null) {
            deleteModelButton.field_230693_o_ = modelSelected;
        }
        
        if (exportModelButton != null) {
            exportModelButton.field_230693_o_ = modelSelected;
        }
        
        if (newModelButton != null) {
            newModelButton.field_230693_o_ = engineAvailable;
        }
    }
    
    /**
     * Sets the status message.
     */
    private void setStatusMessage(String message, int color) {
        // Restarting the timestamp makes a new message show at full opacity even if an older one
        // is still fading.
        this.statusMessage = message;
        this.statusColor = color;
        this.statusMessageTime = System.currentTimeMillis();
    }

    @Override
    public boolean func_231044_a_(double mouseX, double mouseY, int button) {
        // Handle model list clicks
        int listX = 50;
        int listY = 80;
        
        // The list area is fixed at (50, 80) with size 200 by 150, matching renderModelList.
        if (mouseX >= listX && mouseX <= listX + LIST_WIDTH &&
            mouseY >= listY && mouseY <= listY + LIST_HEIGHT) {
            
            // Each row is 20 pixels high. For example, mouseY 125 with scrollOffset 3 gives (125 -
            // 80) / 20 = 2, then 2 + 3 = 5.
            int clickedIndex = (int) ((mouseY - listY) / 20) + scrollOffset;
            
            // Only the ITEMS_PER_PAGE rows that renderModelList draws can be picked; the last 10
            // pixels of the area hold no row.
            if (clickedIndex >= 0 && clickedIndex < Math.min(scrollOffset + ITEMS_PER_PAGE, availableModels.size())) {
                // A click on a row only changes the selection and the buttons; no file is touched
                // until an action button is pressed.
                selectedModelIndex = clickedIndex;
                updateButtonStates();
                return true;
            }
        }
        
        return super.func_231044_a_(mouseX, mouseY, button);
    }
    
    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        // Handle scrolling in model list
        int listX = 50;
        int listY = 80;
        
        if (mouseX >= listX && mouseX <= listX + LIST_WIDTH &&
            mouseY >= listY && mouseY <= listY + LIST_HEIGHT) {
            
            // For example, with 12 models maxOffset is 5. From offset 4, a delta of -3 asks for 7,
            // which is clamped to 5. The cast truncates toward zero, so a delta of 0.5 does not
            // move the list.
            int maxOffset = Math.max(0, availableModels.size() - ITEMS_PER_PAGE);
            scrollOffset = Math.max(0, Math.min(maxOffset, scrollOffset - (int) delta));
            return true;
        }
        
        return super.func_231043_a_(mouseX, mouseY, delta);
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Render background
        this.func_230446_a_(matrixStack);
        
        // Render title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, 
            this.field_230708_k_ / 2, 20, 0xFFFFFF);
        
        // Render model list
        this.renderModelList(matrixStack);
        
        // Render model info
        this.renderModelInfo(matrixStack);
        
        // Render status message
        this.renderStatusMessage(matrixStack);
        
        // Called last, so anything it draws lies on top of the list, info and status text drawn
        // above.
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Renders the model list.
     */
    private void renderModelList(MatrixStack matrixStack) {
        // Must match the rectangle used by the click and scroll handlers, or clicks would land on
        // the wrong rows.
        int listX = 50;
        int listY = 80;
        
        // Draw list background
        func_238467_a_(matrixStack, listX - 2, listY - 2, 
            listX + LIST_WIDTH + 2, listY + LIST_HEIGHT + 2, 0x77000000);
        
        // Draw title
        func_238476_c_(matrixStack, this.field_230712_o_, "Available Models:", 
            listX, listY - 15, 0xFFFFFF);
        
        // Draw models
        int endIndex = Math.min(scrollOffset + ITEMS_PER_PAGE, availableModels.size());
        for (int i = scrollOffset; i < endIndex; i++) {
            // Rows are positioned relative to scrollOffset, so the first visible entry always sits
            // at listY.
            int yPos = listY + (i - scrollOffset) * 20;
            String modelName = availableModels.get(i);
            
            // Highlight selected model
            if (i == selectedModelIndex) {
                // The highlight covers a 12-pixel band from yPos - 1 to yPos + 11 inside each
                // 20-pixel row.
                func_238467_a_(matrixStack, listX, yPos - 1, 
                    listX + LIST_WIDTH, yPos + 11, 0x66FFFFFF);
            }
            
            // Truncate long names
            String displayName = modelName;
            // Names wider than 190 pixels are cut to their first 20 characters plus "...".
            if (this.field_230712_o_.func_78256_a(displayName) > LIST_WIDTH - 10) {
                displayName = displayName.substring(0, 20) + "...";
            }
            
            int textColor = (i == selectedModelIndex) ? 0xFFFF55 : 0xAAAAAA;
            func_238476_c_(matrixStack, this.field_230712_o_, displayName, 
                listX + 5, yPos, textColor);
        }
        
        // Draw scroll indicators if needed
        if (availableModels.size() > ITEMS_PER_PAGE) {
            // The thumb height is the visible share of the track. For example, with 14 models it
            // is 150 × 7 / 14 = 75. At offset 7 it starts at 80 + 7 × 150 / 14 = 155, so it ends
            // at 230, the bottom of the list.
            int scrollBarHeight = (LIST_HEIGHT * ITEMS_PER_PAGE) / availableModels.size();
            int scrollBarY = listY + (scrollOffset * LIST_HEIGHT) / availableModels.size();
            func_238467_a_(matrixStack, listX + LIST_WIDTH - 8, scrollBarY, 
                listX + LIST_WIDTH - 5, scrollBarY + scrollBarHeight, 0xFFAAAAAA);
        }
    }
    
    /**
     * Renders information about the selected model.
     */
    private void renderModelInfo(MatrixStack matrixStack) {
        // Fixed coordinates; the text does not move with the screen size, unlike the buttons.
        int infoX = 280;
        int infoY = 80;
        
        func_238476_c_(matrixStack, this.field_230712_o_, "Model Information:", 
            infoX, infoY, 0xFFFFFF);
        
        if (selectedModelIndex >= 0 && selectedModelIndex < availableModels.size()) {
            String selectedModel = availableModels.get(selectedModelIndex);
            
            int y = infoY + 20;
            func_238476_c_(matrixStack, this.field_230712_o_, 
                "Name: " + selectedModel, infoX, y, 0xAAAAAA);
            
            y += 15;
            // The file is looked up again on every frame, so size and date follow changes on disk.
            // A missing file just leaves those two lines out.
            try {
                File modelFile = new File(configManager.getModelsDirectory(), selectedModel + ".pt");
                if (modelFile.exists()) {
                    long fileSize = modelFile.length();
                    // Integer division rounds down. For example, 1536 bytes shows as "1 KB", and
                    // 5,000,000 bytes shows as "4 MB".
                    String sizeText = fileSize < 1024 ? fileSize + " B" : 
                        fileSize < 1024 * 1024 ? (fileSize / 1024) + " KB" : 
                        (fileSize / (1024 * 1024)) + " MB";
                    
                    func_238476_c_(matrixStack, this.field_230712_o_, 
                        "Size: " + sizeText, infoX, y, 0xAAAAAA);
                    
                    y += 15;
                    Date lastModified = new Date(modelFile.lastModified());
                    String dateText = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(lastModified);
                    func_238476_c_(matrixStack, this.field_230712_o_, 
                        "Modified: " + dateText, infoX, y, 0xAAAAAA);
                }
            } catch (Exception e) {
                func_238476_c_(matrixStack, this.field_230712_o_, 
                    "Error reading file info", infoX, y, 0xFF5555);
            }
        } else {
            func_238476_c_(matrixStack, this.field_230712_o_, 
                "No model selected", infoX, infoY + 20, 0x888888);
        }
        
        // Show current model
        String currentModel = configManager.getMainConfig().getCurrentModel();
        // Reads the config on every frame, so a load or new-model action shows here straight away
        // at y 180.
        if (!currentModel.isEmpty()) {
            func_238476_c_(matrixStack, this.field_230712_o_, 
                "Current: " + currentModel, infoX, infoY + 100, 0x55FF55);
        } else {
            func_238476_c_(matrixStack, this.field_230712_o_, 
                "Current: None (new session)", infoX, infoY + 100, 0xFFAA55);
        }
    }
    
    /**
     * Renders the status message.
     */
    private void renderStatusMessage(MatrixStack matrixStack) {
        if (!statusMessage.isEmpty()) {
            // Age is measured from setStatusMessage, and the message is drawn only while it is
            // under 5000 ms old.
            long age = System.currentTimeMillis() - statusMessageTime;
            if (age < 5000) { // 5 seconds
                // The fade is linear. For example, at 2500 ms alpha is 0.5, so the top byte
                // becomes (int) 127.5 = 127, and 0x55FF55 is drawn as 0x7F55FF55.
                float alpha = Math.max(0, 1.0f - (age / 5000.0f));
                int alphaColor = ((int)(alpha * 255) << 24) | (statusColor & 0xFFFFFF);
                
                func_238471_a_(matrixStack, this.field_230712_o_, statusMessage,
                    this.field_230708_k_ / 2, this.field_230709_l_ - 50, alphaColor);
            } else {
                // Emptying the message makes later frames skip the time check until a new message
                // is set.
                statusMessage = "";
            }
        }
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
