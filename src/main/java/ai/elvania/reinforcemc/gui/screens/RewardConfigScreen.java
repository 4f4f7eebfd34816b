/*
 * Screen for editing a working copy of the reward template, taken from ConfigManager or a default
 * one. Each entry gets a row with a type-cycling button, an item text field checked against item
 * categories and the Forge registries, a value slider and a delete button. Below the rows are add,
 * save, export and back buttons. Any change to layout or mode calls refreshScreen, which clears
 * both widget lists and runs func_231160_c_ again. That method builds either the entry rows or the
 * export file-name dialog, chosen by showExportDialog. Edits change only the working copy until
 * save or export passes a copy to ConfigManager.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.gui.widgets.SliderWidget;
import ai.elvania.reinforcemc.reward.ItemCategories;
import ai.elvania.reinforcemc.reward.RewardEntry;
import ai.elvania.reinforcemc.reward.RewardTemplate;
import ai.elvania.reinforcemc.reward.RewardType;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.AbstractGui;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import org.lwjgl.glfw.GLFW;

/**
 * Reward configuration screen with item field validation and template export.
 */
public class RewardConfigScreen extends Screen {
    /**
     * Result of checking an entry's item text. getValidationColor maps each state to a text
     * colour, and DISABLED also turns the field off in updateItemFieldState.
     */
    private enum ValidationState {
        DISABLED,       // Field is disabled
        EMPTY,          // Field enabled but empty (optional)
        VALID_ITEM,     // Valid item/block/entity
        VALID_CATEGORY, // Valid category (category:name)
        INVALID         // Invalid item/category
    }

    private final Screen parent;
    private ConfigManager configManager;
    /**
     * Working copy that every row edits directly. It is copied again on save and export, so later
     * edits do not reach the stored template.
     */
    private RewardTemplate currentTemplate;
    
    // UI Layout constants
    private static final int LEFT_PANEL_WIDTH = 400;
    /**
     * Left edge of the right-hand panel, used only to centre the placeholder text in
     * renderMainInterface.
     */
    private static final int RIGHT_PANEL_X_OFFSET = 420;
    private static final int ENTRY_HEIGHT = 25;
    /**
     * Vertical pitch between entry rows, also used for the total list height in
     * updateScrollLimits.
     */
    private static final int ENTRY_SPACING = 30;
    private static final int BUTTON_HEIGHT = 20;
    private static final int SMALL_BUTTON_WIDTH = 80;
    private static final int MEDIUM_BUTTON_WIDTH = 120;
    private static final int LARGE_BUTTON_WIDTH = 100;
    private static final int SLIDER_WIDTH = 80;
    private static final int SLIDER_HEIGHT = 20;
    
    // UI Components
    private List<RewardEntryButtonSet> rewardEntryButtons;
    private Button addRewardButton;
    private Button saveButton;
    private Button exportButton;
    private Button backButton;
    
    // Scrolling support
    private int scrollOffset = 0;
    private int maxScrollOffset = 0;
    
    // Export dialog components
    private boolean showExportDialog = false;
    private TextFieldWidget exportFileNameField;
    /**
     * Holds the sanitized name across dialog rebuilds, so reopening the dialog or refreshing it
     * restores the last typed name.
     */
    private String exportFileName = "reward_template_1";
    /**
     * Set only by validateExportFileName and checked again by performExport before anything is
     * written.
     */
    private boolean isFileNameValid = true;
    private Button exportSaveButton;
    
    public RewardConfigScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.rewards"));
        this.parent = parent;
        this.rewardEntryButtons = new ArrayList<>();
        // The template is loaded once here, not in func_231160_c_, so rebuilding the widgets keeps
        // unsaved edits.
        loadConfiguration();
    }
    
    private void loadConfiguration() {
        this.configManager = ReinforceMC.getConfigManager();
        if (configManager != null) {
            // Copied so that edits stay local until saveConfiguration passes a copy back.
            this.currentTemplate = configManager.getCurrentRewardTemplate().copy();
        } else {
            this.currentTemplate = RewardTemplate.createDefault();
        }
    }
    
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        // Clear existing widgets for refresh
        rewardEntryButtons.clear();
        
        if (!showExportDialog) {
            createRewardEntryButtons();
            createBottomButtons();
            // The limit is recomputed on each rebuild, so adding or deleting rows changes how far
            // the list can scroll.
            updateScrollLimits();
        } else {
            createExportDialogButtons();
        }
    }
    
    private void createRewardEntryButtons() {
        List<RewardEntry> entries = currentTemplate.getEntries();
        
        for (int i = 0; i < entries.size(); i++) {
            RewardEntry entry = entries.get(i);
            // Rows start at y=60 with a 30-pixel pitch, shifted up by the scroll offset. For
            // example, row 2 at offset 0 sits at 120; at offset 40 it sits at 80.
            int yPos = 60 + (i * ENTRY_SPACING) - scrollOffset;
            
            // Only create buttons for visible entries
            if (yPos > 40 && yPos < field_230709_l_ - 100) {
                RewardEntryButtonSet buttonSet = new RewardEntryButtonSet(entry, i, yPos);
                rewardEntryButtons.add(buttonSet);
                // createButtons registers the widgets, so the set is added to the list first and
                // later drawn by renderLabels.
                buttonSet.createButtons();
            }
        }
    }
    
    private void createBottomButtons() {
        // All bottom buttons share one row 80 pixels above the bottom edge, at x=10, 120 and 230,
        // with back aligned 10 pixels from the right edge.
        int buttonY = field_230709_l_ - 80;
        int buttonSpacing = 110;
        int startX = 10;
        
        // Add Reward button
        addRewardButton = func_230480_a_(new Button(startX, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.rewards.add_reward"),
            b -> addNewReward()));
        
        // Save button
        saveButton = func_230480_a_(new Button(startX + buttonSpacing, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.save"),
            b -> saveConfiguration()));
        
        // Export button
        exportButton = func_230480_a_(new Button(startX + buttonSpacing * 2, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.rewards.export_json"),
            b -> openExportDialog()));
        
        // Back button
        backButton = func_230480_a_(new Button(field_230708_k_ - LARGE_BUTTON_WIDTH - 10, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.back"),
            b -> field_230706_i_.func_147108_a(parent)));
    }
    
    private void createExportDialogButtons() {
        // The field (300 wide) and both buttons are centred on the screen, inside the 320x120 box
        // that renderExportDialog draws.
        int centerX = field_230708_k_ / 2;
        int centerY = field_230709_l_ / 2;
        
        // File name field
        exportFileNameField = new TextFieldWidget(field_230706_i_.field_71466_p, centerX - 150, centerY - 20, 300, 20,
            new TranslationTextComponent("gui.reinforcemc.rewards.filename"));
        // Length limit of 50 matches the 50-character limit that isValidFileName enforces.
        exportFileNameField.func_146203_f(50);
        exportFileNameField.func_146180_a(exportFileName);
        exportFileNameField.func_212954_a(this::onExportFileNameChanged);
        func_230480_a_(exportFileNameField);
        
        // Save button
        exportSaveButton = func_230480_a_(new Button(centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.save"),
            b -> performExport()));
        
        // Cancel button
        func_230480_a_(new Button(centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.rewards.cancel"),
            b -> closeExportDialog()));
        
        // Validate initial file name
        validateExportFileName();
    }
    
    /**
     * Called with each new field text. Spaces become underscores and forbidden or control
     * characters are dropped, so typing "my file?" leaves "my_file".
     */
    private void onExportFileNameChanged(String newName) {
        // Sanitize the filename
        String sanitized = sanitizeFileName(newName);
        this.exportFileName = sanitized;
        
        if (!newName.equals(sanitized)) {
            // The field is rewritten only when sanitizing changed something. Sanitizing is
            // idempotent, so if setting the text calls back into this method, the second pass
            // changes nothing and stops.
            exportFileNameField.func_146180_a(sanitized);
        }
        
        validateExportFileName();
    }

    
    private void addNewReward() {
        // New entries go through the template, and the screen is rebuilt so the new row gets
        // widgets and the scroll limit grows.
        currentTemplate.addEntry(new RewardEntry());
        refreshScreen();
    }
    
    private void deleteReward(int index) {
        // Out-of-range indexes are ignored, so a stale row index cannot remove the wrong entry or
        // throw.
        if (index >= 0 && index < currentTemplate.getEntries().size()) {
            currentTemplate.removeEntry(index);
            refreshScreen();
        }
    }
    
    /**
     * Both widget lists are emptied before rebuilding; otherwise the old rows and buttons would
     * stay registered next to the new ones.
     */
    private void refreshScreen() {
        this.field_230710_m_.clear();
        this.field_230705_e_.clear();
        func_231160_c_();
    }
    
    private void saveConfiguration() {
        // When no ConfigManager was available at load, saving does nothing; the edits remain only
        // in the working copy.
        if (configManager != null) {
            configManager.setCurrentRewardTemplate(currentTemplate.copy());
            ReinforceMC.LOGGER.info("Reward configuration saved");
        }
    }
    
    // Export functionality
    private void openExportDialog() {
        showExportDialog = true;
        refreshScreen();
    }
    
    private void closeExportDialog() {
        showExportDialog = false;
        refreshScreen();
    }
    
    private void performExport() {
        // Requires a manager, a valid name and a live dialog field. The Enter key and the save
        // button both route here, so this check guards both.
        if (configManager != null && isFileNameValid && exportFileNameField != null) {
            try {
                String cleanFileName = exportFileNameField.func_146179_b().trim();
                if (!cleanFileName.endsWith(".json")) {
                    // The extension is added if missing and then stripped to form the template
                    // name. Both "rewards" and "rewards.json" export a template named "rewards".
                    cleanFileName += ".json";
                }
                
                // Create a copy of current template with the new name
                RewardTemplate exportTemplate = currentTemplate.copy();
                exportTemplate.setName(cleanFileName.replace(".json", ""));
                
                configManager.saveRewardTemplate(exportTemplate);
                
                ReinforceMC.LOGGER.info("Template exported as: " + cleanFileName);
                // The dialog closes only after a successful save; on an exception it stays open
                // with the name intact and the error is logged.
                closeExportDialog();
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to export template", e);
            }
        }
    }
    
    private void updateScrollLimits() {
        int totalHeight = currentTemplate.getEntries().size() * ENTRY_SPACING;
        int availableHeight = field_230709_l_ - 160; // Account for buttons area
        // Total list height minus the space left after 160 pixels of header and buttons. Ten
        // entries give 300; at a height of 240 the space is 80, so the maximum offset is 220. A
        // list that fits gives 0.
        maxScrollOffset = Math.max(0, totalHeight - availableHeight);
    }
    
    /**
     * Reward types that target a specific item, block or entity. For other types the item field is
     * disabled and cleared.
     */
    private boolean needsItemField(RewardType type) {
        return type == RewardType.KILL_MOB || 
               type == RewardType.BREAK_BLOCK || 
               type == RewardType.PLACE_BLOCK ||
               type == RewardType.EAT_FOOD ||
               type == RewardType.USE_ITEM ||
               type == RewardType.CRAFT_ITEM ||
               type == RewardType.PICKUP_ITEM ||
               type == RewardType.DROP_ITEM ||
               type == RewardType.INTERACT_WITH_ENTITY;
    }
    
    /**
     * Validate item text for field state, allowing an empty field
     */
    private ValidationState validateItemText(String text, RewardType type) {
        // If field is disabled, return DISABLED
        if (!needsItemField(type)) {
            return ValidationState.DISABLED;
        }
        
        // An empty field is allowed
        if (text.isEmpty()) {
            return ValidationState.EMPTY;
        }
        
        // Check if it's a category
        if (text.startsWith("category:")) {
            // Category names are compared in lower case, so "category:Ores" passes if "ores" is an
            // available category.
            String categoryName = text.substring(9); // "category:".length()
            if (ItemCategories.getAvailableCategories().contains(categoryName.toLowerCase())) {
                return ValidationState.VALID_CATEGORY;
            } else {
                return ValidationState.INVALID;
            }
        }
        
        // Check if item exists in Minecraft
        if (existsInMinecraft(text, type)) {
            return ValidationState.VALID_ITEM;
        }
        
        return ValidationState.INVALID;
    }
    
    /**
     * Check if item exists in Minecraft based on reward type
     */
    private boolean existsInMinecraft(String itemId, RewardType type) {
        try {
            // Building the location can throw for malformed ids. The catch below turns that into
            // "not found", so validation never throws on user text.
            net.minecraft.util.ResourceLocation resourceLocation = new net.minecraft.util.ResourceLocation(itemId);
            
            // Entity types look in the entity registry, block types in the block registry, and
            // item types in the item registry. This follows the same type grouping as
            // needsItemField.
            switch (type) {
                case KILL_MOB:
                case INTERACT_WITH_ENTITY:
                    return net.minecraftforge.registries.ForgeRegistries.ENTITIES.containsKey(resourceLocation);
                case BREAK_BLOCK:
                case PLACE_BLOCK:
                    return net.minecraftforge.registries.ForgeRegistries.BLOCKS.containsKey(resourceLocation);
                case EAT_FOOD:
                case USE_ITEM:
                case CRAFT_ITEM:
                case PICKUP_ITEM:
                case DROP_ITEM:
                    return net.minecraftforge.registries.ForgeRegistries.ITEMS.containsKey(resourceLocation);
                default:
                    // Types without a registry never count as found, though validateItemText
                    // already returns DISABLED for them before reaching this point.
                    return false;
            }
        } catch (Exception e) {
            return false; // Invalid ResourceLocation format
        }
    }
    
    /**
     * Get color for validation state
     */
    private int getValidationColor(ValidationState state) {
        switch (state) {
            case DISABLED:
                return 0xFF666666; // Grey
            case EMPTY:
                return 0xFFFFFFFF; // White default
            case VALID_ITEM:
                return 0xFF55FF55; // Green
            case VALID_CATEGORY:
                return 0xFFFFFF55; // Yellow
            case INVALID:
                return 0xFFFF5555; // Red
            default:
                return 0xFFFFFFFF; // White default
        }
    }
    
    /**
     * Validate if filename contains only valid characters
     */
    private boolean isValidFileName(String fileName) {
        // Null, empty and all-space names are rejected, which also keeps the export button
        // disabled for a blank field.
        if (fileName == null || fileName.trim().isEmpty()) {
            return false;
        }
        
        String trimmed = fileName.trim();
        
        // Check length
        if (trimmed.length() > 50) {
            return false;
        }
        
        // Invalid characters for most filesystems
        String invalidChars = "<>:\"|?*";
        for (char c : invalidChars.toCharArray()) {
            if (trimmed.indexOf(c) >= 0) {
                return false;
            }
        }
        
        // Check for control characters
        for (char c : trimmed.toCharArray()) {
            if (c < 32) {
                return false;
            }
        }
        
        // Reserved names on Windows
        String upperName = trimmed.toUpperCase();
        // Reserved device names are rejected both alone and with any extension, compared in upper
        // case. So "con" and "Con.json" fail, while "console" passes.
        String[] reservedNames = {"CON", "PRN", "AUX", "NUL", "COM1", "COM2", "COM3", "COM4", 
                                 "COM5", "COM6", "COM7", "COM8", "COM9", "LPT1", "LPT2", "LPT3", 
                                 "LPT4", "LPT5", "LPT6", "LPT7", "LPT8", "LPT9"};
        for (String reserved : reservedNames) {
            if (upperName.equals(reserved) || upperName.startsWith(reserved + ".")) {
                return false;
            }
        }
        
        // Must not end with space or dot
        if (trimmed.endsWith(" ") || trimmed.endsWith(".")) {
            return false;
        }
        
        return true;
    }
    
    /**
     * Clean filename for safe usage
     */
    private String sanitizeFileName(String fileName) {
        // Drops the same characters that isValidFileName rejects and turns spaces into
        // underscores. Reserved names, length and a trailing dot are left for isValidFileName to
        // flag.
        if (fileName == null) return "";
        
        // Replace spaces with underscores
        String sanitized = fileName.replace(' ', '_');
        
        // Remove invalid characters
        StringBuilder result = new StringBuilder();
        for (char c : sanitized.toCharArray()) {
            if (c >= 32 && "<>:\"|?*".indexOf(c) < 0) {
                result.append(c);
            }
        }
        
        return result.toString();
    }
    
    /**
     * Update validation state of file name input
     */
    private void validateExportFileName() {
        if (exportFileNameField != null) {
            String currentValue = exportFileNameField.func_146179_b();
            // Checks the field's current text rather than exportFileName, so whatever the field
            // shows is what gets validated.
            isFileNameValid = isValidFileName(currentValue);
            
            // Update text field color based on validity
            int color = isFileNameValid ? 0xFFFFFFFF : 0xFFFF5555; // White or Red
            exportFileNameField.func_146193_g(color);
            
            // Update export button state
            if (exportSaveButton != null) {
                // The save button is enabled only for a valid, non-blank name. The Enter key
                // checks this same flag before exporting.
                exportSaveButton.field_230693_o_ = isFileNameValid && !currentValue.trim().isEmpty();
            }
        }
    }

    
    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        // Scrolling applies only in the main view and only with the pointer over the left panel;
        // otherwise the event goes to the superclass.
        if (!showExportDialog && mouseX < LEFT_PANEL_WIDTH) {
            int oldOffset = scrollOffset;
            // Each unit of delta moves 20 pixels, with positive delta scrolling up. From offset 30
            // with delta 1.0 the result is 10; from 10 it clamps to 0.
            scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset - (int)(delta * 20)));
            
            // The screen is rebuilt only when the offset actually changed, because row positions
            // are fixed when the widgets are created.
            if (oldOffset != scrollOffset) {
                refreshScreen();
                return true;
            }
        }
        return super.func_231043_a_(mouseX, mouseY, delta);
    }
    
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (showExportDialog) {
            // In the dialog, Escape returns to the main view instead of reaching the superclass.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // ESC
                closeExportDialog();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER && exportSaveButton != null && exportSaveButton.field_230693_o_) { // ENTER
                performExport();
                return true;
            }
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Order matters here: background first, then the panel or dialog drawing, then the
        // superclass pass draws the registered widgets on top, so the dialog field and buttons sit
        // above its box.
        this.func_230446_a_(matrixStack);
        
        if (showExportDialog) {
            renderExportDialog(matrixStack);
        } else {
            renderMainInterface(matrixStack);
        }
        
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    private void renderMainInterface(MatrixStack matrixStack) {
        // Title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, this.field_230708_k_ / 2, 20, 0xFFFFFF);
        
        // Draw background panels
        func_238467_a_(matrixStack, LEFT_PANEL_WIDTH, 40, LEFT_PANEL_WIDTH + 2, field_230709_l_ - 40, 0xFF666666);
        
        // Column headers
        TranslationTextComponent entriesTitle = new TranslationTextComponent("gui.reinforcemc.rewards.entries");
        func_238476_c_(matrixStack, field_230712_o_, entriesTitle.getString(), 10, 45, 0xFFFFFF);
        
        // Scroll info stays in the header
        if (maxScrollOffset > 0) {
            TranslationTextComponent scrollInfo = new TranslationTextComponent("gui.reinforcemc.rewards.scroll_info",
                scrollOffset, maxScrollOffset);
            func_238476_c_(matrixStack, field_230712_o_, scrollInfo.getString(), 300, 45, 0xAAAAAA);
        }
                // Плейсхолдер по центру правой панели (вертикально и горизонтально)
        TranslationTextComponent soonText = new TranslationTextComponent("gui.reinforcemc.rewards.soon");
        int rightPanelWidth = this.field_230708_k_ - RIGHT_PANEL_X_OFFSET - 10;
        // Centres the text horizontally in the area from RIGHT_PANEL_X_OFFSET to 10 pixels short
        // of the right edge, using the measured string width.
        int soonX = RIGHT_PANEL_X_OFFSET + (rightPanelWidth - field_230712_o_.func_78256_a(soonText.getString())) / 2;
        int soonY = this.field_230709_l_ / 2 ;
        func_238476_c_(matrixStack, field_230712_o_, soonText.getString(), soonX, soonY, 0xAAAAAA);

        
        
        // Render entry labels
        for (RewardEntryButtonSet buttonSet : rewardEntryButtons) {
            buttonSet.renderLabels(matrixStack);
        }
    }
    
    private void renderExportDialog(MatrixStack matrixStack) {
        // Covers the whole screen so the main view's drawing is hidden while the dialog is open.
        func_238467_a_(matrixStack, 0, 0, field_230708_k_, field_230709_l_, 0x80000000);
        
        int dialogWidth = 320;
        int dialogHeight = 120;
        int dialogX = (field_230708_k_ - dialogWidth) / 2;
        // Centres the 320x120 box. With a height of 240 it runs from y=60 to 180, holding the
        // field at y=100 and the buttons at y=140.
        int dialogY = (field_230709_l_ - dialogHeight) / 2;
        
        func_238467_a_(matrixStack, dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF2D2D30);
        func_238467_a_(matrixStack, dialogX, dialogY, dialogX + dialogWidth, dialogY + 1, 0xFF404040);
        
        TranslationTextComponent title = new TranslationTextComponent("gui.reinforcemc.rewards.export_template");
        func_238471_a_(matrixStack, field_230712_o_, title.getString(), dialogX + dialogWidth / 2, dialogY + 10, 0xFFFFFF);
        
        TranslationTextComponent instructions = new TranslationTextComponent("gui.reinforcemc.rewards.export_instruction");
        func_238471_a_(matrixStack, field_230712_o_, instructions.getString(), dialogX + dialogWidth / 2, dialogY + 100, 0xAAAAAA);
    }
    
    @Override
    public boolean func_231177_au__() {
        return false;
    }
    
    /**
     * Helper class for managing the widgets of a single reward entry row
     */
    public class RewardEntryButtonSet {
        /**
         * Shares the entry object with the working template, so the change handlers edit the
         * template directly.
         */
        private final RewardEntry entry;
        /**
         * Position in the template at build time; deleteReward relies on it, which holds because
         * every deletion rebuilds all rows.
         */
        private final int index;
        private final int yPos;
        
        private Button typeButton;
        private TextFieldWidget itemField;
        private SliderWidget valueSlider;
        private Button deleteButton;
        
        public RewardEntryButtonSet(RewardEntry entry, int index, int yPos) {
            this.entry = entry;
            this.index = index;
            this.yPos = yPos;
        }
        
        public void createButtons() {
            // Widgets are placed left to right with 5-pixel gaps: type at x=10, field at 95,
            // slider at 220 and delete at 305, ending at 325, inside the 400-pixel left panel.
            int x = 10;
            
            // Type button (small and compact)
            typeButton = func_230480_a_(new Button(x, yPos, SMALL_BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent(entry.getType().getDisplayName()),
                b -> cycleType()));
            x += SMALL_BUTTON_WIDTH + 5;
            
            // Item field
            itemField = new TextFieldWidget(field_230706_i_.field_71466_p, x, yPos, MEDIUM_BUTTON_WIDTH, BUTTON_HEIGHT,
                new TranslationTextComponent("gui.reinforcemc.rewards.item"));
            itemField.func_146203_f(50);
            itemField.func_146180_a(entry.getItem());
            itemField.func_212954_a(this::onItemTextChanged);
            func_230480_a_(itemField);
            // Applies the validation colour and enabled state at once, before the user edits
            // anything.
            updateItemFieldState();
            x += MEDIUM_BUTTON_WIDTH + 5;
            
            // Value slider (small)
            valueSlider = new SliderWidget(x, yPos, SLIDER_WIDTH, SLIDER_HEIGHT,
                new TranslationTextComponent("gui.reinforcemc.rewards.value"), entry.getReward());
            // The slider is registered after its callback is set, so value changes update the
            // entry's reward.
            valueSlider.setOnValueChanged(this::onValueChanged);
            func_230480_a_(valueSlider);
            x += SLIDER_WIDTH + 5;
            
            // Delete button (compact)
            deleteButton = func_230480_a_(new Button(x, yPos, 20, BUTTON_HEIGHT,
                new StringTextComponent("X"),
                b -> deleteReward(index)));
        }
        
        /**
         * Moves to the next reward type in declaration order, wrapping from the last back to the
         * first. If the current type is not found, the search leaves index 0 and the entry moves
         * to the type at index 1.
         */
        private void cycleType() {
            RewardType[] types = RewardType.values();
            int currentIndex = 0;
            
            for (int i = 0; i < types.length; i++) {
                if (types[i] == entry.getType()) {
                    currentIndex = i;
                    break;
                }
            }
            
            int nextIndex = (currentIndex + 1) % types.length;
            entry.setType(types[nextIndex]);
            
            // Clear item field if not needed
            if (!needsItemField(entry.getType())) {
                // Text meant for the previous type is dropped when the new type takes no item, so
                // a hidden item value is not kept.
                entry.setItem("");
                if (itemField != null) {
                    itemField.func_146180_a("");
                }
            }
            
            updateItemFieldState();
            // A full rebuild is needed so the type button shows its new name.
            refreshScreen();
        }

        private void onItemTextChanged(String text) {
            entry.setItem(text);
            updateItemFieldState();
        }

        private void onValueChanged(double value) {
            // The slider supplies a double and the entry stores a float, so precision is narrowed
            // here.
            entry.setReward((float)value);
        }
        
        private void updateItemFieldState() {
            if (itemField != null) {
                ValidationState state = validateItemText(itemField.func_146179_b(), entry.getType());
                // Disabled fields get field_230693_o_ set to false; renderLabels checks that flag
                // to skip warnings for them.
                itemField.field_230693_o_ = state != ValidationState.DISABLED;
                itemField.func_146184_c(state != ValidationState.DISABLED);
                itemField.func_146193_g(getValidationColor(state));
            }
        }
        
        public void renderLabels(MatrixStack matrixStack) {
            // Draw invalid item warning if needed
            if (itemField != null && itemField.field_230693_o_) {
                String currentText = itemField.func_146179_b();
                ValidationState state = validateItemText(currentText, entry.getType());
                
                // The empty-text check is extra, because validateItemText returns EMPTY, never
                // INVALID, for empty text.
                if (state == ValidationState.INVALID && !currentText.isEmpty()) {
                    TranslationTextComponent tooltip = new TranslationTextComponent("gui.reinforcemc.rewards.invalid_item");
                    int tooltipX = itemField.field_230690_l_;
                    // Drawn 25 pixels below the field's top edge, just under the 20-pixel field
                    // and above the next row's position 30 pixels down.
                    int tooltipY = itemField.field_230691_m_ + 25;
                    
                    AbstractGui.func_238476_c_(matrixStack, field_230712_o_, tooltip.getString(),
                        tooltipX, tooltipY, 0xFFFF5555);
                }
            }
        }
    }
}
