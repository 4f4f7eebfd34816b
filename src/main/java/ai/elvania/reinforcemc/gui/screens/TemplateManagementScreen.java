/*
 * Presents a screen for listing, loading, creating, renaming, duplicating and deleting reward
 * templates held by the ConfigManager that ReinforceMC returns. The screen runs in one of four
 * modes chosen by the three show*Dialog flags: func_231160_c_ builds the buttons for the current
 * mode, and func_230430_a_ draws the matching text. Every state change goes through refreshScreen,
 * which clears two inherited lists and re-runs func_231160_c_, so labels, enabled states and row
 * positions are rebuilt from the fields each time. Typed names build up in dialogText through the
 * key and char handlers. The perform* methods write through ConfigManager and then reload
 * availableTemplates.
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
 * GUI screen for managing reward templates.
 * 
 * This screen allows users to:
 * - View all available templates
 * - Load a different template
 * - Create new templates
 * - Delete existing templates
 * - Rename templates
 * - Duplicate templates
 */
public class TemplateManagementScreen extends Screen {

    /**
     * Screen handed to field_230706_i_.func_147108_a by the Back button.
     */
    private final Screen parent;
    /**
     * Null when ReinforceMC returns none; every method that writes templates checks it and
     * otherwise does nothing.
     */
    private ConfigManager configManager;
    /**
     * A new list on each loadConfiguration; positions in it are the indexes the row buttons
     * capture, so after any change it is reloaded and the screen rebuilt.
     */
    private List<RewardTemplate> availableTemplates;
    /**
     * Compared with template names to mark the active row, disable its Load button, and decide
     * whether a rename or delete must update the active template.
     */
    private String currentTemplateName;

    // Layout constants
    private static final int TEMPLATE_LIST_WIDTH = 300;
    private static final int TEMPLATE_ENTRY_HEIGHT = 25;
    /**
     * Vertical step between rows: row i sits at 60 + i * 30 minus scrollOffset, and
     * updateScrollLimits uses the same step.
     */
    private static final int TEMPLATE_SPACING = 30;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_WIDTH = 80;
    private static final int LARGE_BUTTON_WIDTH = 120;

    // UI Components
    private List<TemplateEntryButtonSet> templateEntryButtons;
    private Button createButton;
    private Button importButton;
    private Button backButton;

    // Scroll management
    private int scrollOffset = 0;
    /**
     * Largest allowed scrollOffset, recomputed on each main-mode rebuild; the wheel handler keeps
     * scrollOffset within 0..maxScrollOffset.
     */
    private int maxScrollOffset = 0;

    // State management
    private boolean showCreateDialog = false;
    private boolean showRenameDialog = false;
    private boolean showDeleteConfirmDialog = false;
    private String dialogText = "";
    /**
     * Row chosen for rename or delete, or -1 when no dialog holds one; performRename checks it
     * against the list size again.
     */
    private int selectedTemplateIndex = -1;
    /**
     * Name, not index, of the template awaiting confirmation; performDelete treats the empty
     * string as nothing pending.
     */
    private String templateToDelete = "";

    // Text fields for dialogs
    private TextFieldWidget createNameField;
    private TextFieldWidget renameNameField;

    public TemplateManagementScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.templates"));
        this.parent = parent;
        this.templateEntryButtons = new ArrayList<>();
        // Loads the templates before the first build, so availableTemplates and
        // currentTemplateName are set when func_231160_c_ first runs.
        loadConfiguration();
    }

    /**
     * Asks the manager to reload, then refills availableTemplates and currentTemplateName from it.
     * Without a manager it falls back to a single default template named "default", and all write
     * actions then do nothing.
     */
    private void loadConfiguration() {
        this.configManager = ReinforceMC.getConfigManager();
        if (configManager != null) {
            // Reload templates to ensure we have the latest
            configManager.reloadRewardTemplates();
            // Only the list is new; the templates in it are the same objects the getter returned.
            this.availableTemplates = new ArrayList<>(configManager.getRewardTemplates());
            this.currentTemplateName = configManager.getCurrentRewardTemplate().getName();
        } else {
            // Fallback if config manager is not available
            this.availableTemplates = new ArrayList<>();
            this.availableTemplates.add(RewardTemplate.createDefault());
            this.currentTemplateName = "default";
        }
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        // Only this list is cleared here; refreshScreen clears the inherited lists before calling
        // in. The if-chain checks create, then rename, then delete, and only the main mode builds
        // rows, bottom buttons and scroll limits.
        this.templateEntryButtons.clear();

        // Create UI components based on current state
        if (showCreateDialog) {
            createCreateDialogButtons();
        } else if (showRenameDialog) {
            createRenameDialogButtons();
        } else if (showDeleteConfirmDialog) {
            createDeleteConfirmDialogButtons();
        } else {
            createTemplateEntryButtons();
            createBottomButtons();
            updateScrollLimits();
        }
    }

    /**
     * Builds a button row for each template whose y lies strictly between 40 and field_230709_l_ -
     * 100. With scrollOffset 0 and field_230709_l_ 240, rows 0 to 2 sit at 60, 90 and 120, and row
     * 3 at 150 is skipped. With scrollOffset 30, row 0 at 30 is skipped as well.
     */
    private void createTemplateEntryButtons() {
        for (int i = 0; i < availableTemplates.size(); i++) {
            RewardTemplate template = availableTemplates.get(i);
            int yPos = 60 + i * TEMPLATE_SPACING - scrollOffset;

            // Only create buttons for visible entries
            if (yPos > 40 && yPos < this.field_230709_l_ - 100) {
                TemplateEntryButtonSet buttonSet = new TemplateEntryButtonSet(template, i, yPos);
                templateEntryButtons.add(buttonSet);
                // The set joins templateEntryButtons before its buttons are made; every button in
                // it captures the row index i.
                buttonSet.createButtons();
            }
        }
    }

    /**
     * Lays out one bar at field_230709_l_ - 80, with all buttons 120 wide: Create New at x 10,
     * Import File at x 140 (10 + 130), and Back right-aligned with a 10-pixel margin.
     */
    private void createBottomButtons() {
        int buttonY = this.field_230709_l_ - 80;
        int buttonSpacing = 130;
        int startX = 10;

        // Create Template button
        createButton = this.func_230480_a_(new Button(
                startX, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Create New"),
                button -> openCreateDialog()));

        // Import button
        importButton = this.func_230480_a_(new Button(
                startX + buttonSpacing, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
                new StringTextComponent("Import File"),
                button -> importFromFile()));

        // Back button
        backButton = this.func_230480_a_(new Button(
                this.field_230708_k_ - LARGE_BUTTON_WIDTH - 10, buttonY, LARGE_BUTTON_WIDTH, BUTTON_HEIGHT,
                new TranslationTextComponent("gui.reinforcemc.back"),
                button -> this.field_230706_i_.func_147108_a(parent)));
    }

    /**
     * Builds the create dialog: a wide label at centerY - 20, rebuilt from dialogText on every
     * refresh, plus Create and Cancel side by side at centerY + 20. The 120-high panel from
     * renderDialog is centred on the same point, so the label lands 40 below its top and the
     * buttons 80 below.
     */
    private void createCreateDialogButtons() {
        int centerX = this.field_230708_k_ / 2;
        int centerY = this.field_230709_l_ / 2;

        // Disabled button used as a label showing the typed name
        this.func_230480_a_(new Button(
                centerX - 150, centerY - 20, 300, BUTTON_HEIGHT,
                new StringTextComponent("Name: " + dialogText),
                button -> {
                })).field_230693_o_ = false;

        this.func_230480_a_(new Button(
                centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
                new StringTextComponent("Create"),
                button -> performCreate()));

        this.func_230480_a_(new Button(
                centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
                new StringTextComponent("Cancel"),
                button -> closeDialogs()));
    }

    /**
     * Same layout as the create dialog, with the label prefixed "New name: " and the left button
     * running performRename.
     */
    private void createRenameDialogButtons() {
        int centerX = this.field_230708_k_ / 2;
        int centerY = this.field_230709_l_ / 2;

        // Disabled button used as a label showing the typed name
        this.func_230480_a_(new Button(
                centerX - 150, centerY - 20, 300, BUTTON_HEIGHT,
                new StringTextComponent("New name: " + dialogText),
                button -> {
                })).field_230693_o_ = false;

        this.func_230480_a_(new Button(
                centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
                new StringTextComponent("Rename"),
                button -> performRename()));

        this.func_230480_a_(new Button(
                centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
                new StringTextComponent("Cancel"),
                button -> closeDialogs()));
    }

    /**
     * Only two buttons here; the question naming templateToDelete is drawn as text by
     * renderDeleteConfirmDialog, not as a label button.
     */
    private void createDeleteConfirmDialogButtons() {
        int centerX = this.field_230708_k_ / 2;
        int centerY = this.field_230709_l_ / 2;

        this.func_230480_a_(new Button(
                centerX - 70, centerY + 20, 60, BUTTON_HEIGHT,
                new StringTextComponent("Delete"),
                button -> performDelete()));

        this.func_230480_a_(new Button(
                centerX + 10, centerY + 20, 60, BUTTON_HEIGHT,
                new StringTextComponent("Cancel"),
                button -> closeDialogs()));
    }

    // Action methods
    private void loadTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size() && configManager != null) {
            RewardTemplate template = availableTemplates.get(index);
            // The manager gets the new active template first. The local name is then updated and
            // the screen rebuilt, so the "(current)" marker and the disabled Load button move to
            // this row.
            configManager.setCurrentRewardTemplate(template);
            currentTemplateName = template.getName();

            ReinforceMC.LOGGER.info("Loaded template: " + template.getName());
            refreshScreen();
        }
    }

    /**
     * Only opens the rename dialog, seeding dialogText with the present name so the user edits it
     * instead of starting empty; nothing is written until performRename.
     */
    private void renameTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size()) {
            this.selectedTemplateIndex = index;
            this.dialogText = availableTemplates.get(index).getName();
            this.showRenameDialog = true;
            refreshScreen();
        }
    }

    /**
     * Opens the delete confirmation only while at least two templates exist; with one template the
     * call does nothing.
     */
    private void deleteTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size()) {
            RewardTemplate template = availableTemplates.get(index);

            // Don't allow deleting the only template
            if (availableTemplates.size() > 1) {
                this.selectedTemplateIndex = index;
                this.templateToDelete = template.getName();
                this.showDeleteConfirmDialog = true;
                refreshScreen();
            }
        }
    }

    /**
     * Saves a copy named after the original plus "_copy", so "default" becomes "default_copy",
     * then reloads the list and rebuilds. Without a ConfigManager nothing is saved or refreshed.
     */
    private void duplicateTemplate(int index) {
        if (index >= 0 && index < availableTemplates.size()) {
            RewardTemplate original = availableTemplates.get(index);
            RewardTemplate duplicate = original.copy();
            duplicate.setName(original.getName() + "_copy");

            if (configManager != null) {
                configManager.saveRewardTemplate(duplicate);
                loadConfiguration(); // Reload to refresh data
                refreshScreen();
                ReinforceMC.LOGGER.info("Duplicated template: " + original.getName());
            }
        }
    }

    /**
     * Starts the create dialog with dialogText set to "new_template", which the user then edits
     * with backspace and typed characters.
     */
    private void openCreateDialog() {
        this.dialogText = "new_template";
        this.showCreateDialog = true;
        refreshScreen();
    }

    /**
     * Clears all three mode flags and the pending row and name, then rebuilds, which returns
     * func_231160_c_ to the main list. dialogText is left untouched.
     */
    private void closeDialogs() {
        this.showCreateDialog = false;
        this.showRenameDialog = false;
        this.showDeleteConfirmDialog = false;
        this.selectedTemplateIndex = -1;
        this.templateToDelete = "";
        refreshScreen();
    }

    /**
     * Makes a template named by the trimmed dialogText, with an empty second argument and one new
     * RewardEntry, saves it, reloads the list and closes the dialog. A blank name or a missing
     * manager leaves the dialog open, and so does any exception, which is only logged.
     */
    private void performCreate() {
        if (configManager != null && !dialogText.trim().isEmpty()) {
            try {
                RewardTemplate newTemplate = new RewardTemplate(dialogText.trim(), "");
                newTemplate.addEntry(new RewardEntry()); // Add a default entry

                configManager.saveRewardTemplate(newTemplate);
                loadConfiguration(); // Reload to refresh the template list
                closeDialogs();

                // dialogText survives closeDialogs, so this still logs the typed name.
                ReinforceMC.LOGGER.info("Created new template: " + dialogText);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to create template", e);
            }
        }
    }

    /**
     * Renames the selected template by deleting its saved entry under the old name, setting the
     * new name on the same object and saving it again. A failure at any step is logged and the
     * dialog stays open.
     */
    private void performRename() {
        if (configManager != null && selectedTemplateIndex >= 0 &&
                selectedTemplateIndex < availableTemplates.size() && !dialogText.trim().isEmpty()) {
            try {
                RewardTemplate template = availableTemplates.get(selectedTemplateIndex);
                String oldName = template.getName();

                // Remove old file and save with new name
                configManager.deleteRewardTemplate(oldName);
                template.setName(dialogText.trim());
                configManager.saveRewardTemplate(template);

                // Update current template reference if this was the active one
                if (currentTemplateName.equals(oldName)) {
                    // When the renamed template was the active one, the main config's current
                    // template name is pointed at the new name and saved, so it still resolves
                    // after the old name is deleted.
                    currentTemplateName = dialogText.trim();
                    configManager.getMainConfig().setCurrentTemplate(currentTemplateName);
                    configManager.saveMainConfig();
                }

                // Reloading after both writes makes the list show the new name and realigns the
                // row indexes with it.
                loadConfiguration(); // Reload to refresh the template list
                closeDialogs();

                ReinforceMC.LOGGER.info("Renamed template from " + oldName + " to " + dialogText);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to rename template", e);
            }
        }
    }

    /**
     * Deletes the template named in templateToDelete once confirmed. If it was the active one, the
     * list is reloaded and its first remaining entry becomes active; otherwise only the list is
     * reloaded. An exception is logged and the dialog stays open.
     */
    private void performDelete() {
        if (configManager != null && !templateToDelete.isEmpty()) {
            try {
                configManager.deleteRewardTemplate(templateToDelete);

                // If this was the current template, switch to another one
                if (currentTemplateName.equals(templateToDelete)) {
                    loadConfiguration();
                    if (!availableTemplates.isEmpty()) {
                        RewardTemplate newCurrent = availableTemplates.get(0);
                        configManager.setCurrentRewardTemplate(newCurrent);
                        currentTemplateName = newCurrent.getName();
                    }
                } else {
                    loadConfiguration(); // Reload to refresh the template list
                }

                // Log before closeDialogs() clears templateToDelete
                ReinforceMC.LOGGER.info("Deleted template: " + templateToDelete);
                closeDialogs();
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to delete template", e);
            }
        }
    }

    private void importFromFile() {
        // TODO: Implement file import functionality
        ReinforceMC.LOGGER.info("Import functionality not yet implemented");
    }

    /**
     * Clears field_230710_m_ and field_230705_e_ before re-running func_231160_c_, which by itself
     * clears only templateEntryButtons before adding new buttons through func_230480_a_.
     */
    private void refreshScreen() {
        this.field_230710_m_.clear();
        this.field_230705_e_.clear();
        this.func_231160_c_();
    }

    /**
     * Allows scrolling by however much the rows' total height exceeds field_230709_l_ minus 160.
     * For 10 templates (300 pixels) and field_230709_l_ 240, the space is 80 and maxScrollOffset
     * becomes 220; when everything fits it stays 0.
     */
    private void updateScrollLimits() {
        int totalHeight = availableTemplates.size() * TEMPLATE_SPACING;
        int availableHeight = this.field_230709_l_ - 160; // Account for title and bottom buttons
        maxScrollOffset = Math.max(0, totalHeight - availableHeight);
    }

    /**
     * Scrolls only when no dialog is open and mouseX is below 320. The offset moves by 20 per unit
     * of delta, against its sign, and is clamped to 0..maxScrollOffset; from offset 10, delta 1.0
     * gives -10, clamped to 0. The screen is rebuilt and the event consumed only when the offset
     * actually changed; otherwise it falls through to super.
     */
    @Override
    public boolean func_231043_a_(double mouseX, double mouseY, double delta) {
        if (!showCreateDialog && !showRenameDialog && !showDeleteConfirmDialog && mouseX < 320) {
            int oldOffset = scrollOffset;
            scrollOffset = Math.max(0, Math.min(maxScrollOffset, scrollOffset - (int) (delta * 20)));
            if (oldOffset != scrollOffset) {
                refreshScreen();
                return true;
            }
        }
        return super.func_231043_a_(mouseX, mouseY, delta);
    }

    /**
     * While a name dialog is open, backspace, escape and enter are consumed here, even backspace
     * on an empty dialogText; Enter runs performCreate or performRename depending on the open
     * dialog. The delete dialog handles only escape, so confirming needs the Delete button. Other
     * keys go to super.
     */
    @Override
    public boolean func_231046_a_(int keyCode, int scanCode, int modifiers) {
        if (showCreateDialog || showRenameDialog) {
            // Handle text input
            if (keyCode == GLFW.GLFW_KEY_BACKSPACE) { // Backspace
                if (dialogText.length() > 0) {
                    dialogText = dialogText.substring(0, dialogText.length() - 1);
                    refreshScreen();
                }
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // Escape
                closeDialogs();
                return true;
            } else if (keyCode == GLFW.GLFW_KEY_ENTER) { // Enter
                if (showCreateDialog) {
                    performCreate();
                } else if (showRenameDialog) {
                    performRename();
                }
                return true;
            }
        } else if (showDeleteConfirmDialog) {
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) { // Escape
                closeDialogs();
                return true;
            }
        }
        return super.func_231046_a_(keyCode, scanCode, modifiers);
    }

    /**
     * Appends letters, digits, '_' and '-' to dialogText while a name dialog is open, up to 30
     * characters; past that, such characters are consumed without being added. Other characters,
     * and any typed outside name dialogs, go to super.
     */
    @Override
    public boolean func_231042_a_(char codePoint, int modifiers) {
        if ((showCreateDialog || showRenameDialog) && (Character.isLetterOrDigit(codePoint) || codePoint == '_'
                || codePoint == '-')) {
            if (dialogText.length() < 30) { // Limit name length
                dialogText += codePoint;
                refreshScreen();
            }
            return true;
        }
        return super.func_231042_a_(codePoint, modifiers);
    }

    /**
     * Calls func_230446_a_ first, then draws the text for the current mode, and calls super last,
     * so anything super paints lies above the overlay and panel drawn here.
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
    }

    /**
     * Draws the title and header, and the active template name right-aligned at y 45 using its
     * width from func_78256_a. At field_230709_l_ - 100 it adds a scroll readout on the left when
     * maxScrollOffset is above 0, and the template count on the right.
     */
    private void renderMainInterface(MatrixStack matrixStack) {
        // Draw title
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_,
                this.field_230708_k_ / 2, 20, 0xFFFFFF);

        // Draw headers
        func_238476_c_(matrixStack, this.field_230712_o_, "Available Templates:",
                10, 45, 0xFFFFFF);

        // Draw current template indicator
        String currentInfo = "Current: " + currentTemplateName;
        func_238476_c_(matrixStack, this.field_230712_o_, currentInfo,
                this.field_230708_k_ - this.field_230712_o_.func_78256_a(currentInfo) - 10, 45, 0xAAFFAA);

        // Draw scroll indicator if needed
        if (maxScrollOffset > 0) {
            String scrollInfo = String.format("Scroll: %d/%d", scrollOffset, maxScrollOffset);
            func_238476_c_(matrixStack, this.field_230712_o_, scrollInfo, 10, this.field_230709_l_ - 100, 0xAAAAAA);
        }

        // Draw template count info
        String countInfo = String.format("Templates: %d", availableTemplates.size());
        func_238476_c_(matrixStack, this.field_230712_o_, countInfo,
                this.field_230708_k_ - this.field_230712_o_.func_78256_a(countInfo) - 10,
                this.field_230709_l_ - 100, 0xAAAAAA);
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
     * Covers the whole screen with the overlay, then draws a 320 by 120 panel centred on it with a
     * one-pixel strip at its top. For a field_230708_k_ of 400 the panel starts at x 40. The title
     * sits 10 below the panel's top and the message 65 below, which is centerY + 5, between the
     * label at centerY - 20 and the buttons at centerY + 20.
     */
    private void renderDialog(MatrixStack matrixStack, String title, String message) {
        // Dim the screen behind the dialog
        func_238467_a_(matrixStack, 0, 0, this.field_230708_k_, this.field_230709_l_, 0x80000000);

        int dialogWidth = 320;
        int dialogHeight = 120;
        int dialogX = (this.field_230708_k_ - dialogWidth) / 2;
        int dialogY = (this.field_230709_l_ - dialogHeight) / 2;

        // Dialog background
        func_238467_a_(matrixStack, dialogX, dialogY, dialogX + dialogWidth, dialogY + dialogHeight, 0xFF2D2D30);
        func_238467_a_(matrixStack, dialogX, dialogY, dialogX + dialogWidth, dialogY + 1, 0xFF404040);

        // Title
        func_238471_a_(matrixStack, this.field_230712_o_, title,
                dialogX + dialogWidth / 2, dialogY + 10, 0xFFFFFF);

        // Message
        func_238471_a_(matrixStack, this.field_230712_o_, message,
                dialogX + dialogWidth / 2, dialogY + 65, 0xAAAAAA);
    }

    @Override
    public boolean func_231177_au__() {
        return false; // Don't pause singleplayer games
    }

    /**
     * Helper class to manage the set of buttons for each template entry.
     */
    public class TemplateEntryButtonSet {
        /**
         * Row position in availableTemplates when the set was built; each action passes it back to
         * the outer screen, which checks it against the list size again.
         */
        private final RewardTemplate template;
        private final int index;
        /**
         * Already shifted by scrollOffset when the set is made.
         */
        private final int yPos;

        private Button nameButton;
        private Button loadButton;
        private Button renameButton;
        private Button duplicateButton;
        private Button deleteButton;

        public TemplateEntryButtonSet(RewardTemplate template, int index, int yPos) {
            this.template = template;
            this.index = index;
            this.yPos = yPos;
        }

        /**
         * Adds five buttons at height yPos: a 150-wide name label at x 10, then Load, Rename,
         * Duplicate and Delete, each 80 wide, at x 165, 250, 335 and 420. Labels and enabled
         * states read the outer currentTemplateName and availableTemplates at this moment, so they
         * change only when the screen is rebuilt.
         */
        public void createButtons() {
            int x = 10;
            boolean isCurrent = template.getName().equals(currentTemplateName);

            // Template name display
            nameButton = TemplateManagementScreen.this.func_230480_a_(new Button(
                    x, yPos, 150, BUTTON_HEIGHT,
                    new StringTextComponent(template.getName() + (isCurrent ? " (current)" : "")),
                    button -> {
                    }));
            nameButton.field_230693_o_ = false; // Disable as it's just a label

            // Action buttons
            x += 155;

            // Load button
            loadButton = TemplateManagementScreen.this.func_230480_a_(new Button(
                    x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                    new StringTextComponent("Load"),
                    button -> TemplateManagementScreen.this.loadTemplate(index)));
            // Disabled on the row of the active template.
            loadButton.field_230693_o_ = !isCurrent;
            x += 85;

            // Rename button
            renameButton = TemplateManagementScreen.this.func_230480_a_(new Button(
                    x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                    new StringTextComponent("Rename"),
                    button -> TemplateManagementScreen.this.renameTemplate(index)));
            x += 85;

            // Duplicate button
            duplicateButton = TemplateManagementScreen.this.func_230480_a_(new Button(
                    x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                    new StringTextComponent("Duplicate"),
                    button -> TemplateManagementScreen.this.duplicateTemplate(index)));
            x += 85;

            // Delete button
            deleteButton = TemplateManagementScreen.this.func_230480_a_(new Button(
                    x, yPos, BUTTON_WIDTH, BUTTON_HEIGHT,
                    new StringTextComponent("Delete"),
                    button -> TemplateManagementScreen.this.deleteTemplate(index)));
            // Enabled only while at least two templates exist, the same check deleteTemplate makes
            // before opening its dialog.
            deleteButton.field_230693_o_ = availableTemplates.size() > 1;
        }
    }
}
