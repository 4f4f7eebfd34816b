/*
 * Shows a scrollable list of reward templates, with rows to load, rename, duplicate or delete each
 * one, and a button to create new ones. State comes from ReinforceMC's config manager through
 * loadConfiguration, or falls back to a single default template when there is none. Each action
 * sets a dialog flag or changes the saved templates, then calls refreshScreen, which clears the
 * widgets and reruns func_231160_c_ to rebuild either the row list or the one open dialog. Key,
 * character and scroll handlers check the same flags, so input goes only to whatever view is
 * showing.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.reward.RewardEntry;
import ai.elvania.reinforcemc.reward.RewardTemplate;

import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;
import org.lwjgl.glfw.GLFW;

/**
 * Screen for listing, loading, creating, renaming, duplicating and deleting reward templates.
 */
public class TemplateManagementScreenFixed extends Screen {
    
    /**
     * Screen handed back to field_230706_i_.func_147108_a when Back is pressed.
     */
    private final Screen parent;
    private ConfigManager configManager;
    /**
     * Local copy of the manager's templates, replaced on every loadConfiguration call. Row indices
     * captured by buttons refer to positions in this list.
     */
    private List<RewardTemplate> availableTemplates;
    /**
     * Name compared against each row to mark "(current)" and to lock its Load button;
     * loadConfiguration resets it from the manager.
     */
    private String currentTemplateName;
    
    // Layout constants
    private static final int TEMPLATE_LIST_WIDTH = 300;
    private static final int TEMPLATE_ENTRY_HEIGHT = 25;
    /**
     * Vertical distance between rows, used both for row positions and for the total list height in
     * updateScrollLimits.
     */
    private static final int TEMPLATE_SPACING = 30;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_WIDTH = 80;
    private static final int LARGE_BUTTON_WIDTH = 120;
    
    // GUI elements
    private List<TemplateEntryButtonSet> templateEntryButtons;
    private Button createButton;
    private Button importButton;
    private Button backButton;
    
    // Scrolling
    private int scrollOffset = 0;
    /**
     * Upper clamp for scrollOffset, recomputed after each main-view rebuild; 0 means the list fits
     * and no scrolling happens.
     */
    private int maxScrollOffset = 0;
    
    // Dialog states
    private boolean showCreateDialog = false;
    private boolean showRenameDialog = false;
    private boolean showDeleteConfirmDialog = false;
    /**
     * Row index chosen for rename or delete; -1 means none, and performRename refuses to act
     * unless it is in range.
     */
    private int selectedTemplateIndex = -1;
    /**
     * Name awaiting deletion; the empty string means nothing is pending and performDelete does
     * nothing.
     */
    private String templateToDelete = "";
    
    // Dialog input fields
    private TextFieldWidget createNameField;
    /**
     * Only non-null while its dialog is open; closeDialogs nulls both fields so the key and char
     * handlers stop forwarding to them.
     */
    private TextFieldWidget renameNameField;
    
    // Buttons for a single template row
    public class TemplateEntryButtonSet {
        /**
         * All buttons for one visible row. The index is the template's position in
         * availableTemplates when the row was built, and every callback captures it.
         */
        private final RewardTemplate template;
        private final int index;
        private final int yPos;
        private Button nameButton;
        private Button loadButton;
        private Button renameButton;
        private Button duplicateButton;
        private Button deleteButton;
        
        /**
         * yPos is already shifted by scrollOffset; the constructor only stores values, and
         * createButtons must run to register anything.
         */
        public TemplateEntryButtonSet(RewardTemplate template, int index, int yPos) {
            this.template = template;
            this.index = index;
            this.yPos = yPos;
        }
        
        /**
         * Lays the five buttons left to right starting at x=10: name is 150 wide and then x moves
         * 155, while each action is BUTTON_WIDTH wide and then x moves 85. This gives x = 10, 165,
         * 250, 335 and 420.
         */
        public void createButtons() {
            int x = 10;
            boolean isCurrent = template.getName().equals(currentTemplateName);
            
            // Name label (disabled button for display)
            this.nameButton = func_230480_a_(new Button(x, yPos, 150, BUTTON_HEIGHT,
                new StringTextComponent(template.getName() + (isCurrent ? " (current)" : "")),
                button -> {}));
            // Clears field_230693_o_ on the name button, leaving its click handler empty.
            this.nameButton.field_230693_o_ = false;
            x += 155;
            
            // Load button
            this.loadButton = func_230480_a_(new Button(x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Load"),
                button -> loadTemplate(index)));
            // The row already marked current keeps Load with field_230693_o_ false, so loading the
            // same template again is not offered.
            this.loadButton.field_230693_o_ = !isCurrent;
            x += BUTTON_WIDTH + 5;
            
            // Rename button
            this.renameButton = func_230480_a_(new Button(x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Rename"),
                button -> renameTemplate(index)));
            x += BUTTON_WIDTH + 5;
            
            // Duplicate button
            this.duplicateButton = func_230480_a_(new Button(x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Duplicate"),
                button -> duplicateTemplate(index)));
            x += BUTTON_WIDTH + 5;
            
            // Delete button
            this.deleteButton = func_230480_a_(new Button(x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Delete"),
                button -> deleteTemplate(index)));
            // Delete's field_230693_o_ is true only with two or more templates, matching the guard
            // in deleteTemplate so the last template cannot be removed.
            this.deleteButton.field_230693_o_ = availableTemplates.size() > 1;
        }
    }
    
    public TemplateManagementScreenFixed(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.templates"));
        this.parent = parent;
        this.templateEntryButtons = new ArrayList<>();
        
        // Reads templates at construction, before the first func_231160_c_ builds rows from them.
        loadConfiguration();
    }
    
    /**
     * Asks the manager to reload templates from its store, then copies the list into a new
     * ArrayList and takes the current template's name. Every create, rename, duplicate and delete
     * calls this afterwards so the screen shows what the manager now holds.
     */
    private void loadConfiguration() {
        this.configManager = ReinforceMC.getConfigManager();
        if (configManager != null) {
            configManager.reloadRewardTemplates();
            this.availableTemplates = new ArrayList<>(configManager.getRewardTemplates());
            // Assumes getCurrentRewardTemplate returns a template; its name replaces any value set
            // locally before this call.
            this.currentTemplateName = configManager.getCurrentRewardTemplate().getName();
        } else {
            this.availableTemplates = new ArrayList<>();
            // Without a config manager, show only the default template
            availableTemplates.add(RewardTemplate.createDefault());
            this.currentTemplateName = "default";
        }
    }
    
    @Override
    protected void func_231160_c_() {
        // Rebuilds the widgets for the current state. The if/else chain means only one dialog
        // shows at a time, with create checked before rename and rename before delete.
        super.func_231160_c_();
        
        // Clear existing entry sets
        templateEntryButtons.clear();
        
        // Row sets are cleared first so sets from the previous build do not pile up across
        // refreshes.
        if (showCreateDialog) {
            createCreateDialogButtons();
        } else if (showRenameDialog) {
            createRenameDialogButtons();
        } else if (showDeleteConfirmDialog) {
            createDeleteConfirmDialogButtons();
        } else {
            // Create main interface
            createTemplateEntryButtons();
            createBottomButtons();
            // Scroll limits are recomputed only for the main view, since dialogs ignore scrolling.
            updateScrollLimits();
        }
    }
    
    /**
     * Row i sits at 60 + i*30 - scrollOffset. With scrollOffset 30, row 3 lands at 60+90-30 = 120.
     * Rows at or above 40, or at or below field_230709_l_ - 100, get no buttons at all, so the
     * list is clipped by leaving rows out.
     */
    private void createTemplateEntryButtons() {
        for (int i = 0; i < availableTemplates.size(); i++) {
            RewardTemplate template = availableTemplates.get(i);
            int yPos = 60 + i * TEMPLATE_SPACING - scrollOffset;
            
            // Only create buttons for visible entries
            if (yPos > 40 && yPos < this.field_230709_l_ - 100) {
                TemplateEntryButtonSet buttonSet = new TemplateEntryButtonSet(template, i, yPos);
                templateEntryButtons.add(buttonSet);
                buttonSet.createButtons();
            }
        }
    }
    
    /**
     * Both buttons share the row field_230709_l_ - 80. Create sits at x=10 and Back is
     * right-aligned 10 from field_230708_k_; buttonSpacing is computed but neither position uses
     * it.
     */
    private void createBottomButtons() {
        int buttonY = this.field_230709_l_ - 80;
        int buttonSpacing = LARGE_BUTTON_WIDTH + 10;
        int startX = 10;
        
        // Create button
        this.createButton = func_230480_a_(new Button(startX, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
            new StringTextComponent("Create New"),
            button -> openCreateDialog()));
        
        // Back button
        this.backButton = func_230480_a_(new Button(field_230708_k_ - LARGE_BUTTON_WIDTH - 10, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.back"),
            button -> this.field_230706_i_.func_147108_a(parent)));
    }
    
    /**
     * Text box 300 wide centred above the two buttons, prefilled with "new_template" and capped at
     * 30 characters by func_146203_f.
     */
    private void createCreateDialogButtons() {
        int centerX = this.field_230708_k_ / 2;
        int centerY = this.field_230709_l_ / 2;
        
        // Name input field
        this.createNameField = new TextFieldWidget(this.field_230712_o_, centerX - 150, centerY - 20, 300, 20,
            new StringTextComponent("Template Name"));
        this.createNameField.func_146180_a("new_template");
        this.createNameField.func_146203_f(30);
        this.createNameField.func_146195_b(true);
        // The field is registered with func_230481_d_ rather than func_230480_a_, which is why
        // func_230430_a_ draws it explicitly after the super call.
        func_230481_d_(this.createNameField);
        
        // Confirm/Cancel buttons
        func_230480_a_(new Button(centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
            new StringTextComponent("Create"),
            button -> performCreate()));
        
        func_230480_a_(new Button(centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
            new StringTextComponent("Cancel"),
            button -> closeDialogs()));
    }
    
    private void createRenameDialogButtons() {
        int centerX = this.field_230708_k_ / 2;
        int centerY = this.field_230709_l_ / 2;
        
        // Name input field
        this.renameNameField = new TextFieldWidget(this.field_230712_o_, centerX - 150, centerY - 40, 300, 20,
            new StringTextComponent("New Name"));
        // Prefills the box with the chosen template's current name only when selectedTemplateIndex
        // is valid; otherwise the box starts empty.
        if (selectedTemplateIndex >= 0 && selectedTemplateIndex < availableTemplates.size()) {
            this.renameNameField.func_146180_a(availableTemplates.get(selectedTemplateIndex).getName());
        }
        this.renameNameField.func_146203_f(30);
        this.renameNameField.func_146195_b(true);
        func_230481_d_(this.renameNameField);
        
        // Confirm/Cancel buttons
        func_230480_a_(new Button(centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
            new StringTextComponent("Rename"),
            button -> performRename()));
        
        func_230480_a_(new Button(centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
            new StringTextComponent("Cancel"),
            button -> closeDialogs()));
    }
    
    /**
     * Only buttons are built here, since this dialog has no text input; its message is drawn by
     * renderDeleteConfirmDialog.
     */
    private void createDeleteConfirmDialogButtons() {
        int centerX = this.field_230708_k_ / 2;
        int centerY = this.field_230709_l_ / 2;
        
        // Confirm/Cancel buttons
        func_230480_a_(new Button(centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
            new StringTextComponent("Delete"),
            button -> performDelete()));
        
        func_230480_a_(new Button(centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
            new StringTextComponent("Cancel"),
            button -> closeDialogs()));
    }
    
    /**
     * Does nothing without a config manager or with an out-of-range index. Otherwise it hands the
     * template to the manager, updates the local current name and rebuilds, which moves the
     * "(current)" marker and the locked Load button to this row.
     */
    private void loadTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size() && configManager != null) {
            RewardTemplate template = availableTemplates.get(index);
            
            configManager.setCurrentRewardTemplate(template);
            currentTemplateName = template.getName();
            
            ReinforceMC.LOGGER.info("Loaded template: " + template.getName());
            
            // Refresh UI
            refreshScreen();
        }
    }
    
    /**
     * Only records the row and opens the dialog; the template changes in performRename.
     */
    private void renameTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size()) {
            selectedTemplateIndex = index;
            showRenameDialog = true;
            refreshScreen();
        }
    }
    
    /**
     * Repeats the row's Delete check: with a single template the call returns without opening the
     * confirmation.
     */
    private void deleteTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size()) {
            RewardTemplate template = availableTemplates.get(index);
            
            if (availableTemplates.size() > 1) {
                selectedTemplateIndex = index;
                templateToDelete = template.getName();
                showDeleteConfirmDialog = true;
                refreshScreen();
            }
        }
    }
    
    /**
     * Saves a copy named with "_copy" appended, e.g. "combat" becomes "combat_copy". The list is
     * then reloaded and the screen rebuilt. Without a config manager nothing is saved and the
     * screen is left as it was.
     */
    private void duplicateTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size()) {
            RewardTemplate original = availableTemplates.get(index);
            RewardTemplate duplicate = original.copy();
            duplicate.setName(original.getName() + "_copy");
            
            if (configManager != null) {
                configManager.saveRewardTemplate(duplicate);
                
                // Refresh templates
                loadConfiguration();
                refreshScreen();
                
                ReinforceMC.LOGGER.info("Duplicated template: " + original.getName());
            }
        }
    }
    
    /**
     * Flag first, then refresh, because func_231160_c_ reads the flags to decide what to build.
     */
    private void openCreateDialog() {
        showCreateDialog = true;
        refreshScreen();
    }
    
    /**
     * Resets every dialog flag and the pending selections, then rebuilds the main list. Create,
     * rename, delete, Cancel and Escape all end here.
     */
    private void closeDialogs() {
        showCreateDialog = false;
        showRenameDialog = false;
        showDeleteConfirmDialog = false;
        selectedTemplateIndex = -1;
        templateToDelete = "";
        createNameField = null;
        renameNameField = null;
        refreshScreen();
    }
    
    /**
     * Needs a manager, an open create field and a name that is not blank after trimming, so "  "
     * is rejected and "  foo " is saved as "foo". The new template gets one RewardEntry before
     * saving.
     */
    private void performCreate() {
        if (configManager != null && createNameField != null && 
            !createNameField.func_146179_b().trim().isEmpty()) {
            
            try {
                String name = createNameField.func_146179_b().trim();
                RewardTemplate template = new RewardTemplate(name, "");
                
                // Add default reward entry
                template.addEntry(new RewardEntry());
                
                configManager.saveRewardTemplate(template);
                
                // Refresh templates
                loadConfiguration();
                // The reload must come before closeDialogs, since the rebuild it triggers draws
                // rows from availableTemplates.
                closeDialogs();
                
                ReinforceMC.LOGGER.info("Created new template: " + name);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to create template", e);
            }
        }
    }
    
    /**
     * Renames by deleting the stored entry under the old name and then saving the same object
     * under the new name. If the renamed template was current, the main config's current template
     * is pointed at the new name and saved before loadConfiguration reads it back.
     */
    private void performRename() {
        if (configManager != null && selectedTemplateIndex >= 0 && 
            selectedTemplateIndex < availableTemplates.size() &&
            renameNameField != null && !renameNameField.func_146179_b().trim().isEmpty()) {
            
            try {
                RewardTemplate template = availableTemplates.get(selectedTemplateIndex);
                String oldName = template.getName();
                String newName = renameNameField.func_146179_b().trim();
                
                // Delete under the old name and save under the new one
                configManager.deleteRewardTemplate(oldName);
                template.setName(newName);
                configManager.saveRewardTemplate(template);
                
                // Update current template if it was renamed
                if (currentTemplateName.equals(oldName)) {
                    currentTemplateName = newName;
                    configManager.getMainConfig().setCurrentTemplate(currentTemplateName);
                    configManager.saveMainConfig();
                }
                
                // Refresh templates
                loadConfiguration();
                closeDialogs();
                
                ReinforceMC.LOGGER.info("Renamed template from " + oldName + " to " + newName);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to rename template", e);
            }
        }
    }
    
    private void performDelete() {
        // Only acts when a name was recorded by deleteTemplate.
        if (configManager != null && !templateToDelete.isEmpty()) {
            try {
                // closeDialogs() clears templateToDelete, so keep the name for logging
                String deletedName = templateToDelete;
                configManager.deleteRewardTemplate(templateToDelete);
                
                // If we deleted the current template, switch to the first remaining one
                if (currentTemplateName.equals(templateToDelete)) {
                    loadConfiguration();
                    if (!availableTemplates.isEmpty()) {
                        RewardTemplate newCurrent = availableTemplates.get(0);
                        configManager.setCurrentRewardTemplate(newCurrent);
                        currentTemplateName = newCurrent.getName();
                    }
                } else {
                    // Just refresh the list
                    loadConfiguration();
                }
                
                closeDialogs();
                
                ReinforceMC.LOGGER.info("Deleted template: " + deletedName);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to delete template", e);
            }
        }
    }
    
    private void importFromFile() {
        ReinforceMC.LOGGER.info("Import functionality not yet implemented");
    }
    
    /**
     * Empties field_230705_e_ and field_230710_m_ and then reruns func_231160_c_, so the widgets
     * match the current flags, list and scrollOffset.
     */
    private void refreshScreen() {
        this.field_230705_e_.clear();
        this.field_230710_m_.clear();
        func_231160_c_();
    }
    
    /**
     * With 10 templates the total is 10*30 = 300. If field_230709_l_ is 240, the available height
     * is 80 and maxScrollOffset becomes 220. When the list fits, the result is 0.
     */
    private void updateScrollLimits() {
        int totalHeight = availableTemplates.size() * TEMPLATE_SPACING;
        int availableHeight = this.field_230709_l_ - 160; // Reserve space for buttons
        maxScrollOffset = Math.max(0, totalHeight - availableHeight);
    }
    
    /**
     * Scrolls only in the main view and only left of x = 320. Each delta unit moves 20 pixels
     * against its sign, clamped to 0..maxScrollOffset: offset 50 with delta -2 becomes 90. The
     * screen is rebuilt, and the event consumed, only when the offset actually changed.
     */
    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        if (!showCreateDialog && !showRenameDialog && !showDeleteConfirmDialog) {
            if (mouseX < TEMPLATE_LIST_WIDTH + 20) { // Only scroll in template area
                int oldOffset = scrollOffset;
                scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset - (int)(delta * 20)));
                
                if (oldOffset != scrollOffset) {
                    refreshScreen();
                    return true;
                }
            }
        }
        
        return super.func_231043_a_(mouseX, mouseY, delta);
    }
    
    /**
     * While the create or rename dialog is open, the text field sees each key first; Enter
     * confirms only when the field did not consume it. Escape closes any open dialog, including
     * delete confirmation. Every other case goes to the super implementation.
     */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (showCreateDialog && createNameField != null) {
            if (createNameField.func_231046_a_(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) { // Enter
                performCreate();
                return true;
            }
        } else if (showRenameDialog && renameNameField != null) {
            if (renameNameField.func_231046_a_(keyCode, scanCode, modifiers)) {
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ENTER) { // Enter
                performRename();
                return true;
            }
        }
        
        if ((showCreateDialog || showRenameDialog || showDeleteConfirmDialog) && keyCode == GLFW.GLFW_KEY_ESCAPE) { // Escape
            closeDialogs();
            return true;
        }
        
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }
    
    /**
     * Typed characters go only to the open dialog's field, and its result is returned directly, so
     * characters never reach the super handler while that field exists.
     */
    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        if (showCreateDialog && createNameField != null) {
            return createNameField.func_231042_a_(codePoint, modifiers);
        } else if (showRenameDialog && renameNameField != null) {
            return renameNameField.func_231042_a_(codePoint, modifiers);
        }
        
        return super.func_231042_a_(codePoint, modifiers);
    }
    
    /**
     * Draw order matters: background, then the main labels or the dialog panel, then the super
     * call, then the text field. The panel is painted before the super call, so what that call
     * draws lands over it, and the field is drawn last.
     */
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(matrixStack);
        
        if (showCreateDialog) {
            renderCreateDialog(matrixStack);
        } else if (showRenameDialog) {
            renderRenameDialog(matrixStack);
        } else if (showDeleteConfirmDialog) {
            renderDeleteConfirmDialog(matrixStack);
        } else {
            renderMainInterface(matrixStack);
        }
        
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        
        // Render text fields on top
        if (showCreateDialog && createNameField != null) {
            createNameField.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        } else if (showRenameDialog && renameNameField != null) {
            renameNameField.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        }
    }
    
    private void renderMainInterface(MatrixStack matrixStack) {
        // Render title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, this.field_230708_k_ / 2, 20, 0xFFFFFF);
        
        // Render section headers
        func_238476_c_(matrixStack, this.field_230712_o_, "Available Templates:", 10, 45, 0xFFFFFF);
        
        // Render current template info
        String currentInfo = "Current: " + currentTemplateName;
        // Right-aligns the label: x = field_230708_k_ minus its func_78256_a width minus 10.
        func_238476_c_(matrixStack, this.field_230712_o_, currentInfo, this.field_230708_k_ - this.field_230712_o_.func_78256_a(currentInfo) - 10, 45, 0xAAFFAA);
        
        // Render scroll info
        if (maxScrollOffset > 0) {
            String scrollInfo = String.format("Scroll: %d/%d", scrollOffset, maxScrollOffset);
            // Shown only when scrolling is possible, on the same line as the template count, which
            // is right-aligned the same way as the current-name label.
            func_238476_c_(matrixStack, this.field_230712_o_, scrollInfo, 10, this.field_230709_l_ - 100, 0xAAAAAA);
        }
        
        // Render template count
        String countInfo = String.format("Templates: %d", availableTemplates.size());
        func_238476_c_(matrixStack, this.field_230712_o_, countInfo, this.field_230708_k_ - this.field_230712_o_.func_78256_a(countInfo) - 10, this.field_230709_l_ - 100, 0xAAAAAA);
    }
    
    private void renderCreateDialog(MatrixStack matrixStack) {
        renderDialog(matrixStack, "Create New Template", "Enter template name:");
    }
    
    private void renderRenameDialog(MatrixStack matrixStack) {
        renderDialog(matrixStack, "Rename Template", "Enter new name:");
    }
    
    private void renderDeleteConfirmDialog(MatrixStack matrixStack) {
        renderDialog(matrixStack, "Delete Template", "Are you sure you want to delete '" + templateToDelete + "'?");
    }
    
    /**
     * Fills everything with translucent black, then centres a 320x120 panel. With field_230708_k_
     * 400, dialogX = (400-320)/2 = 40. The title is centred 10 below the panel top and the message
     * 65 below it, under the input box.
     */
    private void renderDialog(MatrixStack matrixStack, String title, String message) {
        // Dim the screen behind the dialog
        func_238467_a_(matrixStack, 0, 0, this.field_230708_k_, this.field_230709_l_, 0x80000000);
        
        int dialogWidth = 320;
        int dialogHeight = 120;
        int dialogX = (this.field_230708_k_ - dialogWidth) / 2;
        int dialogY = (this.field_230709_l_ - dialogHeight) / 2;
        
        // Dialog panel and top border line
        func_238467_a_(matrixStack, dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF2D2D30);
        func_238467_a_(matrixStack, dialogX, dialogY, dialogX + dialogWidth, dialogY + 1, 0xFF404040);
        
        // Dialog content
        func_238471_a_(matrixStack, this.field_230712_o_, title, dialogX + dialogWidth / 2, dialogY + 10, 0xFFFFFF);
        func_238471_a_(matrixStack, this.field_230712_o_, message, dialogX + dialogWidth / 2, dialogY + 65, 0xAAAAAA);
    }
    
    @Override
    public boolean func_231177_au__() {
        return false; // Don't pause the game when this screen is open
    }
}
