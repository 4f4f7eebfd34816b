/*
 * Lets the user choose which inputs the model receives (screenshot, player coordinates, player
 * statistics and three trackers), plus the screenshot resolution and two count limits, and writes
 * them to the main configuration. The constructor decodes the stored input type (0–6) into one
 * boolean per input. Button callbacks flip or cycle those fields and then call updateButtonStates
 * to refresh the labels and the field_230693_o_ flags. saveConfiguration turns the flags back into
 * a type, stores every value through mainConfig, saves, and asks the model manager to update its
 * network configuration; until Save is pressed, edits live only in this screen's fields.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.core.ConfigManager;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * Экран конфигурации входных данных модели
 */
public class InputConfigScreen extends Screen {

    /**
     * Screen shown again by the Back button; Back hands it over without calling saveConfiguration,
     * so unsaved edits are dropped.
     */
    private final Screen parent;
    /**
     * Null when ReinforceMC.getConfigManager() returned null at construction; in that case
     * mainConfig also stays null and saveConfiguration does nothing.
     */
    private ConfigManager configManager;
    /**
     * Same config object that saveConfiguration mutates through its setters before
     * configManager.saveMainConfig() writes it out.
     */
    private ConfigManager.MainConfig mainConfig;
    
    // Кнопки для управления входными данными
    private Button screenshotToggleButton;
    /**
     * Each button field keeps the object returned by func_230480_a_ so updateButtonStates can
     * later change its label and field_230693_o_ flag.
     */
    private Button playerCoordsToggleButton;
    private Button playerStatsToggleButton;
    private Button mobTrackerToggleButton;
    private Button envTrackerToggleButton;
    private Button combatTrackerToggleButton;
    private Button resolutionButton;
    private Button maxPlayersButton;
    private Button maxMobsButton;
    private Button saveButton;
    private Button backButton;
    
    // Состояние конфигурации
    private boolean screenshotEnabled;
    /**
     * Working copies of the settings; they start from the loaded config (or the built-in defaults)
     * and are changed only by the toggle and cycle methods.
     */
    private boolean playerCoordsEnabled;
    private boolean playerStatsEnabled;
    private boolean mobTrackerEnabled;
    private boolean envTrackerEnabled;
    private boolean combatTrackerEnabled;
    /**
     * May hold a size that is not in RESOLUTION_PRESETS if the config stored one; it is kept until
     * the user cycles the resolution.
     */
    private int screenshotWidth;
    private int screenshotHeight;
    private int maxNearbyPlayers;
    private int maxTrackedMobs;
    
    // Доступные разрешения
    private static final int[][] RESOLUTION_PRESETS = {
        {96, 54},   // Крайне низкое качество
        {192, 108}, // Низкое качество
        {256, 144}, // Среднее качество
        {320, 180}, // Хорошее качество
        {384, 216}, // Высокое качество
        {480, 270}  // Очень высокое качество
    };
    /**
     * Position of the shown resolution in RESOLUTION_PRESETS; cycleResolution advances from here,
     * so it must match screenshotWidth/Height whenever they came from a preset.
     */
    private int currentResolutionIndex = 0;
    
    // Размеры и отступы кнопок
    private static final int BUTTON_WIDTH = 200;
    /**
     * Buttons are stacked in one column, one row every SPACING pixels, so a 20-pixel button leaves
     * a 10-pixel gap below it.
     */
    private static final int BUTTON_HEIGHT = 20;
    private static final int SPACING = 30;
    
    /**
     * Loading runs here, before any button exists, so the label getters used during button
     * creation already see the loaded values.
     */
    public InputConfigScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.inputs"));
        this.parent = parent;
        loadConfiguration();
    }
    
    /**
     * Загружает текущую конфигурацию из ConfigManager
     */
    private void loadConfiguration() {
        // Either branch below fills every state field, so later methods never see an unset flag
        // even when no config manager is available.
        this.configManager = ReinforceMC.getConfigManager();
        
        if (configManager != null) {
            this.mainConfig = configManager.getMainConfig();
            
            // Определяем текущие настройки входов на основе типа входа ИИ
            int currentInputType = mainConfig.getInputType();
            
            // Типы входов (0-6):
            // 0 = только скриншот, 1 = только координаты, 2 = скриншот+координаты, 
            // 3 = координаты+трекеры, 4 = скриншот+трекеры, 5 = все входы, 6 = только трекеры
            switch (currentInputType) {
                // Types 0–2 force all three tracker flags to false whatever the config says; only
                // types 3–6 and the default branch read the stored tracker flags.
                case 0: // только скриншот
                    screenshotEnabled = true;
                    playerCoordsEnabled = false;
                    mobTrackerEnabled = false;
                    envTrackerEnabled = false;
                    combatTrackerEnabled = false;
                    break;
                case 1: // только координаты
                    screenshotEnabled = false;
                    playerCoordsEnabled = true;
                    mobTrackerEnabled = false;
                    envTrackerEnabled = false;
                    combatTrackerEnabled = false;
                    break;
                case 2: // скриншот + координаты
                    screenshotEnabled = true;
                    playerCoordsEnabled = true;
                    mobTrackerEnabled = false;
                    envTrackerEnabled = false;
                    combatTrackerEnabled = false;
                    break;
                case 3: // координаты + трекеры
                    screenshotEnabled = false;
                    playerCoordsEnabled = true;
                    mobTrackerEnabled = mainConfig.isMobTrackerEnabled();
                    envTrackerEnabled = mainConfig.isEnvTrackerEnabled();
                    combatTrackerEnabled = mainConfig.isCombatTrackerEnabled();
                    break;
                case 4: // скриншот + трекеры
                    screenshotEnabled = true;
                    playerCoordsEnabled = false;
                    mobTrackerEnabled = mainConfig.isMobTrackerEnabled();
                    envTrackerEnabled = mainConfig.isEnvTrackerEnabled();
                    combatTrackerEnabled = mainConfig.isCombatTrackerEnabled();
                    break;
                case 5: // все входы
                    screenshotEnabled = true;
                    playerCoordsEnabled = true;
                    mobTrackerEnabled = mainConfig.isMobTrackerEnabled();
                    envTrackerEnabled = mainConfig.isEnvTrackerEnabled();
                    combatTrackerEnabled = mainConfig.isCombatTrackerEnabled();
                    break;
                case 6: // только трекеры
                    screenshotEnabled = false;
                    playerCoordsEnabled = false;
                    mobTrackerEnabled = mainConfig.isMobTrackerEnabled();
                    envTrackerEnabled = mainConfig.isEnvTrackerEnabled();
                    combatTrackerEnabled = mainConfig.isCombatTrackerEnabled();
                    break;
                default:
                    // Неизвестный тип - используем все входы по умолчанию
                    ReinforceMC.LOGGER.warn("Unknown input type {}, defaulting to combined", currentInputType);
                    screenshotEnabled = true;
                    playerCoordsEnabled = true;
                    mobTrackerEnabled = mainConfig.isMobTrackerEnabled();
                    envTrackerEnabled = mainConfig.isEnvTrackerEnabled();
                    combatTrackerEnabled = mainConfig.isCombatTrackerEnabled();
                    break;
            }
            
            // Player statistics are independent of the input type and always come straight from
            // the config.
            playerStatsEnabled = mainConfig.isIncludePlayerStats();
            
            // These four values are copied as stored; no range check is applied here, so a stored
            // maxTrackedMobs of 3 is shown as 3 until cycled.
            screenshotWidth = mainConfig.getScreenshotWidth();
            screenshotHeight = mainConfig.getScreenshotHeight();
            maxNearbyPlayers = mainConfig.getMaxNearbyPlayers();
            maxTrackedMobs = mainConfig.getMaxTrackedMobs();
            
            // Находим текущее разрешение в пресетах
            findCurrentResolutionIndex();
            
            // Logs the numeric type together with its readable name from getInputTypeDescription
            // and the flags decoded from it.
            ReinforceMC.LOGGER.info("Loaded input configuration - Type: {} ({}), Screenshot: {}, Coords: {}, " +
                    "MobTracker: {}, EnvTracker: {}, CombatTracker: {}", 
                    currentInputType, getInputTypeDescription(currentInputType), 
                    screenshotEnabled, playerCoordsEnabled, mobTrackerEnabled, 
                    envTrackerEnabled, combatTrackerEnabled);
        } else {
            // Значения по умолчанию
            screenshotEnabled = true;
            // The defaults correspond to type 4 (screenshot plus trackers), with statistics on and
            // a 192x108 resolution.
            playerCoordsEnabled = false; // По умолчанию только скриншот
            playerStatsEnabled = true;
            mobTrackerEnabled = true;
            envTrackerEnabled = true;
            combatTrackerEnabled = true;
            screenshotWidth = 192;
            screenshotHeight = 108;
            maxNearbyPlayers = 5;
            maxTrackedMobs = 10;
            // Set directly rather than through findCurrentResolutionIndex; index 1 is the 192x108
            // preset, matching the width and height above.
            currentResolutionIndex = 1; // 192x108
        }
    }
    
    /**
     * Находит индекс текущего разрешения в пресетах
     */
    private void findCurrentResolutionIndex() {
        // Linear search for an exact width and height match; for 256x144 it stops at index 2.
        for (int i = 0; i < RESOLUTION_PRESETS.length; i++) {
            if (RESOLUTION_PRESETS[i][0] == screenshotWidth && RESOLUTION_PRESETS[i][1] == screenshotHeight) {
                currentResolutionIndex = i;
                return;
            }
        }
        // With no match, e.g. 200x100, the index becomes 0 but the width and height stay 200x100;
        // the first cycleResolution then moves to index 1 and sets 192x108.
        currentResolutionIndex = 0; // По умолчанию первый пресет
    }
    
    /**
     * Builds the eleven buttons in a column centered on half of field_230708_k_, starting 100
     * pixels above half of field_230709_l_.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        int centerX = this.field_230708_k_ / 2;
        // Rows sit at startY + SPACING * n; Save and Back get an extra 10 pixels, so with
        // field_230709_l_ = 400, startY is 100, Save is at y 380 and Back at y 410.
        int startY = this.field_230709_l_ / 2 - 100;
        
        // Кнопка переключения скриншотов
        screenshotToggleButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getScreenshotToggleText(),
                (button) -> this.toggleScreenshot()
        ));
        
        // Кнопка переключения координат
        playerCoordsToggleButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getPlayerCoordsToggleText(),
                (button) -> this.togglePlayerCoords()
        ));
        
        // Кнопка переключения статистики игрока
        playerStatsToggleButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 2,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getPlayerStatsToggleText(),
                (button) -> this.togglePlayerStats()
        ));
        
        // Кнопка переключения трекера мобов
        mobTrackerToggleButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 3,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getMobTrackerToggleText(),
                (button) -> this.toggleMobTracker()
        ));
        
        // Кнопка переключения трекера окружения
        envTrackerToggleButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 4,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getEnvTrackerToggleText(),
                (button) -> this.toggleEnvTracker()
        ));
        
        // Кнопка переключения трекера боя
        combatTrackerToggleButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 5,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getCombatTrackerToggleText(),
                (button) -> this.toggleCombatTracker()
        ));
        
        // Кнопка управления разрешением
        resolutionButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 6,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getResolutionText(),
                (button) -> this.cycleResolution()
        ));
        
        // Кнопка управления максимальным количеством игроков
        maxPlayersButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 7,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getMaxPlayersText(),
                (button) -> this.cycleMaxPlayers()
        ));
        
        // Кнопка управления максимальным количеством отслеживаемых мобов
        maxMobsButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 8,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                getMaxMobsText(),
                (button) -> this.cycleMaxMobs()
        ));
        
        // Кнопка сохранения
        saveButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 9 + 10,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new TranslationTextComponent("gui.reinforcemc.save"),
                (button) -> this.saveConfiguration()
        ));
        
        // Кнопка назад
        backButton = this.func_230480_a_(new Button(
                centerX - BUTTON_WIDTH / 2, startY + SPACING * 10 + 10,
                BUTTON_WIDTH, BUTTON_HEIGHT,
                new TranslationTextComponent("gui.reinforcemc.back"),
                (button) -> this.field_230706_i_.func_147108_a(this.parent)
        ));
        
        // Refreshes labels from the current state and sets the field_230693_o_ flags, which the
        // constructors above do not set.
        updateButtonStates();
    }
    
    /**
     * Each toggle label resolves the enabled/disabled key to a plain string first, then passes it
     * as the argument of the row's own translation key.
     */
    private TranslationTextComponent getScreenshotToggleText() {
        String status = screenshotEnabled ? 
            new TranslationTextComponent("gui.reinforcemc.inputs.enabled").getString() :
            new TranslationTextComponent("gui.reinforcemc.inputs.disabled").getString();
        return new TranslationTextComponent("gui.reinforcemc.inputs.screenshot_input", status);
    }
    
    private TranslationTextComponent getPlayerCoordsToggleText() {
        String status = playerCoordsEnabled ? 
            new TranslationTextComponent("gui.reinforcemc.inputs.enabled").getString() :
            new TranslationTextComponent("gui.reinforcemc.inputs.disabled").getString();
        return new TranslationTextComponent("gui.reinforcemc.inputs.player_coordinates", status);
    }
    
    private TranslationTextComponent getPlayerStatsToggleText() {
        String status = playerStatsEnabled ? 
            new TranslationTextComponent("gui.reinforcemc.inputs.enabled").getString() :
            new TranslationTextComponent("gui.reinforcemc.inputs.disabled").getString();
        return new TranslationTextComponent("gui.reinforcemc.inputs.player_statistics", status);
    }
    
    /**
     * Shows the raw width and height fields, so a non-preset size loaded from config is displayed
     * as stored.
     */
    private TranslationTextComponent getResolutionText() {
        return new TranslationTextComponent("gui.reinforcemc.inputs.resolution_format",
            screenshotWidth, screenshotHeight);
    }
    
    private TranslationTextComponent getMaxPlayersText() {
        return new TranslationTextComponent("gui.reinforcemc.inputs.max_nearby_players", 
            maxNearbyPlayers);
    }
    
    private TranslationTextComponent getMobTrackerToggleText() {
        String status = mobTrackerEnabled ? 
            new TranslationTextComponent("gui.reinforcemc.inputs.enabled").getString() :
            new TranslationTextComponent("gui.reinforcemc.inputs.disabled").getString();
        return new TranslationTextComponent("gui.reinforcemc.inputs.mob_tracker", status);
    }
    
    private TranslationTextComponent getEnvTrackerToggleText() {
        String status = envTrackerEnabled ? 
            new TranslationTextComponent("gui.reinforcemc.inputs.enabled").getString() :
            new TranslationTextComponent("gui.reinforcemc.inputs.disabled").getString();
        return new TranslationTextComponent("gui.reinforcemc.inputs.environment_tracker", status);
    }
    
    private TranslationTextComponent getCombatTrackerToggleText() {
        String status = combatTrackerEnabled ? 
            new TranslationTextComponent("gui.reinforcemc.inputs.enabled").getString() :
            new TranslationTextComponent("gui.reinforcemc.inputs.disabled").getString();
        return new TranslationTextComponent("gui.reinforcemc.inputs.combat_tracker", status);
    }
    
    private TranslationTextComponent getMaxMobsText() {
        return new TranslationTextComponent("gui.reinforcemc.inputs.max_tracked_mobs", 
            maxTrackedMobs);
    }
    
    /**
     * Every toggle and cycle method changes one field and then calls updateButtonStates, because
     * labels are fixed components that do not track the fields on their own.
     */
    private void toggleScreenshot() {
        screenshotEnabled = !screenshotEnabled;
        updateButtonStates();
    }
    
    private void togglePlayerCoords() {
        playerCoordsEnabled = !playerCoordsEnabled;
        updateButtonStates();
    }
    
    private void togglePlayerStats() {
        playerStatsEnabled = !playerStatsEnabled;
        updateButtonStates();
    }
    
    private void toggleMobTracker() {
        mobTrackerEnabled = !mobTrackerEnabled;
        updateButtonStates();
    }
    
    private void toggleEnvTracker() {
        envTrackerEnabled = !envTrackerEnabled;
        updateButtonStates();
    }
    
    private void toggleCombatTracker() {
        combatTrackerEnabled = !combatTrackerEnabled;
        updateButtonStates();
    }
    
    /**
     * Wraps with modulo: from index 5 (480x270) the next index is (5 + 1) % 6 = 0, giving 96x54.
     */
    private void cycleResolution() {
        currentResolutionIndex = (currentResolutionIndex + 1) % RESOLUTION_PRESETS.length;
        screenshotWidth = RESOLUTION_PRESETS[currentResolutionIndex][0];
        screenshotHeight = RESOLUTION_PRESETS[currentResolutionIndex][1];
        updateButtonStates();
    }
    
    /**
     * Counts up from the current value and wraps to 1 after 10, so 10 becomes 11 and then 1.
     */
    private void cycleMaxPlayers() {
        maxNearbyPlayers++;
        if (maxNearbyPlayers > 10) {
            maxNearbyPlayers = 1;
        }
        updateButtonStates();
    }
    
    /**
     * Counts up and wraps to 5 after 20, so 20 becomes 21 and then 5; values below 5 from config
     * rise one step at a time until the first wrap.
     */
    private void cycleMaxMobs() {
        maxTrackedMobs++;
        if (maxTrackedMobs > 20) {
            maxTrackedMobs = 5;
        }
        updateButtonStates();
    }
    
    /**
     * Each button is null-checked, so this method can run whether or not the buttons have been
     * created yet.
     */
    private void updateButtonStates() {
        if (screenshotToggleButton != null) {
            screenshotToggleButton.func_238482_a_(getScreenshotToggleText());
        }
        if (playerCoordsToggleButton != null) {
            playerCoordsToggleButton.func_238482_a_(getPlayerCoordsToggleText());
        }
        if (playerStatsToggleButton != null) {
            playerStatsToggleButton.func_238482_a_(getPlayerStatsToggleText());
        }
        if (mobTrackerToggleButton != null) {
            mobTrackerToggleButton.func_238482_a_(getMobTrackerToggleText());
        }
        if (envTrackerToggleButton != null) {
            envTrackerToggleButton.func_238482_a_(getEnvTrackerToggleText());
        }
        if (combatTrackerToggleButton != null) {
            combatTrackerToggleButton.func_238482_a_(getCombatTrackerToggleText());
        }
        if (resolutionButton != null) {
            resolutionButton.func_238482_a_(getResolutionText());
            // The resolution, player-count and mob-count buttons get field_230693_o_ equal to the
            // flag of the input they belong to: screenshot, coordinates and mob tracker
            // respectively.
            resolutionButton.field_230693_o_ = screenshotEnabled;
        }
        if (maxPlayersButton != null) {
            maxPlayersButton.func_238482_a_(getMaxPlayersText());
            maxPlayersButton.field_230693_o_ = playerCoordsEnabled;
        }
        if (maxMobsButton != null) {
            maxMobsButton.func_238482_a_(getMaxMobsText());
            maxMobsButton.field_230693_o_ = mobTrackerEnabled;
        }
        if (saveButton != null) {
            // Кнопка сохранения доступна только если включен хотя бы один вход
            saveButton.field_230693_o_ = screenshotEnabled || playerCoordsEnabled || playerStatsEnabled || 
                                        mobTrackerEnabled || envTrackerEnabled || combatTrackerEnabled;
        }
    }
    
    /**
     * Сохраняет настройки входных данных в конфигурацию
     * Настройка работает через типы входов ИИ:
     * 0 = только скриншот, 1 = только координаты, 2 = скриншот+координаты, 
     * 3 = координаты+трекеры, 4 = скриншот+трекеры, 5 = все входы, 6 = только трекеры
     */
    private void saveConfiguration() {
        // Without a config manager and its main config, nothing is written, logged or pushed to
        // the model manager.
        if (configManager != null && mainConfig != null) {
            // Определяем новый тип входа на основе активных входов
            int newInputType;
            
            // The three trackers count as one input here; any single tracker being on is enough to
            // pick a tracker-based type.
            boolean anyTrackerEnabled = mobTrackerEnabled || envTrackerEnabled || combatTrackerEnabled;
            
            // The branches cover all eight combinations of screenshot, coordinates and any
            // tracker; e.g. screenshot on, coordinates off, only the combat tracker on gives type
            // 4.
            if (screenshotEnabled && playerCoordsEnabled && anyTrackerEnabled) {
                newInputType = 5; // все входы
            } else if (screenshotEnabled && playerCoordsEnabled && !anyTrackerEnabled) {
                newInputType = 2; // скриншот + координаты
            } else if (screenshotEnabled && !playerCoordsEnabled && anyTrackerEnabled) {
                newInputType = 4; // скриншот + трекеры
            } else if (!screenshotEnabled && playerCoordsEnabled && anyTrackerEnabled) {
                newInputType = 3; // координаты + трекеры
            } else if (!screenshotEnabled && !playerCoordsEnabled && anyTrackerEnabled) {
                newInputType = 6; // только трекеры
            } else if (screenshotEnabled && !playerCoordsEnabled && !anyTrackerEnabled) {
                newInputType = 0; // только скриншот
            } else if (!screenshotEnabled && playerCoordsEnabled && !anyTrackerEnabled) {
                // The remaining case has screenshot, coordinates and all trackers off; player
                // statistics alone reach here too, since they are not part of the type, and the
                // stored type becomes 0 while screenshotEnabled stays false.
                newInputType = 1; // только координаты
            } else {
                // Если все отключено, включаем скриншот по умолчанию
                newInputType = 0; // только скриншот
            }
            
            // Устанавливаем новые настройки
            mainConfig.setInputType(newInputType);
            
            // Настройки статистики игрока
            mainConfig.setIncludePlayerStats(playerStatsEnabled);
            
            // Общие настройки
            mainConfig.setScreenshotWidth(screenshotWidth);
            // Every setting is written whether or not its input is enabled, so a disabled input
            // still keeps its last resolution and limits.
            mainConfig.setScreenshotHeight(screenshotHeight);
            mainConfig.setMaxNearbyPlayers(maxNearbyPlayers);
            
            // Настройки трекеров
            mainConfig.setMobTrackerEnabled(mobTrackerEnabled);
            mainConfig.setEnvTrackerEnabled(envTrackerEnabled);
            mainConfig.setCombatTrackerEnabled(combatTrackerEnabled);
            mainConfig.setMaxTrackedMobs(maxTrackedMobs);
            // Pushes the new limit into the live mob tracker right away, when one exists, in
            // addition to storing it in the config.
            if (ReinforceMC.getMobTracker() != null) ReinforceMC.getMobTracker().setMaxTrackedMobs(maxTrackedMobs);
            
            // Сохраняем конфигурацию
            configManager.saveMainConfig();
            
            // Обновляем конфигурацию в ModelManager
            try {
                // Runs after saveMainConfig so the config is already written; any exception from
                // the update is logged and the rest of the save still completes.
                if (ReinforceMC.getModelManager() != null) {
                    ReinforceMC.getModelManager().updateNetworkConfiguration();
                    ReinforceMC.LOGGER.info("Neural network configuration updated successfully");
                } else {
                    ReinforceMC.LOGGER.warn("ModelManager not available, network configuration not updated");
                }
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to update network configuration", e);
            }
            
            // The log line reports the type and values that were just written.
            String inputDescription = getInputTypeDescription(newInputType);
            ReinforceMC.LOGGER.info("Input configuration saved - Type: {} ({}) , Resolution: {}x{}, " +
                    "PlayerStats: {}, MaxPlayers: {} , MobTracker: {}, EnvTracker: {}, CombatTracker: {}, MaxMobs: {}", 
                    newInputType, inputDescription, screenshotWidth, screenshotHeight, 
                    playerStatsEnabled, maxNearbyPlayers, mobTrackerEnabled, 
                    envTrackerEnabled, combatTrackerEnabled, maxTrackedMobs);
        }
    }
    
    /**
     * Возвращает текстовое описание типа входа для логирования
     */
    private String getInputTypeDescription(int inputType) {
        // Maps 0–6 to English names for logging, in the same numbering as the load and save
        // switches; any other value gives "Unknown".
        switch (inputType) {
            case 0: return "Screenshot only";
            case 1: return "Coordinates only";
            case 2: return "Screenshot + Coordinates";
            case 3: return "Coordinates + Trackers";
            case 4: return "Screenshot + Trackers";
            case 5: return "All inputs";
            case 6: return "Trackers only";
            default: return "Unknown";
        }
    }
    
    /**
     * Draws the background, the title at y 20 and the description at y 40, then the configuration
     * summary from y 60, and hands over to super last, after the text has been drawn.
     */
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Полупрозрачный черный фон
        this.func_230446_a_(matrixStack);
        
        // Заголовок
        this.func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, 
                this.field_230708_k_ / 2, 20, 0xFFFFFF);
        
        // Описание
        TranslationTextComponent description = new TranslationTextComponent("gui.reinforcemc.inputs.configure_description");
        this.func_238471_a_(matrixStack, this.field_230712_o_, description.getString(), 
                this.field_230708_k_ / 2, 40, 0xAAAAAA);
        
        // Рендерим информацию о конфигурации
        renderConfigurationInfo(matrixStack);
        
        // Рендерим кнопки
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Рендерит дополнительную информацию о текущей конфигурации
     */
    private void renderConfigurationInfo(MatrixStack matrixStack) {
        // Lines are drawn 12 pixels apart starting at y 60; only the sections whose input is
        // enabled take a line, so later lines move up when earlier ones are skipped.
        int centerX = this.field_230708_k_ / 2;
        int infoY = 60;
        int lineHeight = 12;
        
        // Информация о режиме входа
        TranslationTextComponent inputModeLabel = new TranslationTextComponent("gui.reinforcemc.inputs.input_mode");
        String modeText = inputModeLabel.getString();
        
        // Определяем режим для отображения с учетом трекеров
        boolean anyTrackerEnabled = mobTrackerEnabled || envTrackerEnabled || combatTrackerEnabled;
        
        // Same order of tests as saveConfiguration with the redundant negations dropped, so each
        // label matches the type that Save would store; only the all-off case differs, showing the
        // none_invalid text where Save would store type 0.
        if (screenshotEnabled && playerCoordsEnabled && anyTrackerEnabled) {
            modeText += "Все входы"; // тип 5
        } else if (screenshotEnabled && playerCoordsEnabled) {
            modeText += new TranslationTextComponent("gui.reinforcemc.inputs.screenshot_coords").getString(); // тип 2
        } else if (screenshotEnabled && anyTrackerEnabled) {
            modeText += "Скриншот + Трекеры"; // тип 4
        } else if (playerCoordsEnabled && anyTrackerEnabled) {
            modeText += "Координаты + Трекеры"; // тип 3
        } else if (anyTrackerEnabled) {
            modeText += "Только трекеры"; // тип 6
        } else if (screenshotEnabled) {
            modeText += new TranslationTextComponent("gui.reinforcemc.inputs.screenshot_only").getString(); // тип 0
        } else if (playerCoordsEnabled) {
            modeText += new TranslationTextComponent("gui.reinforcemc.inputs.coords_only").getString(); // тип 1
        } else {
            modeText += new TranslationTextComponent("gui.reinforcemc.inputs.none_invalid").getString();
        }
        
        // modeText is the translated label with the mode name appended directly, without a
        // separator.
        this.func_238471_a_(matrixStack, this.field_230712_o_, modeText, centerX, infoY, 0xFFFFFF);
        infoY += lineHeight;
        
        // Информация о скриншотах
        if (screenshotEnabled) {
            TranslationTextComponent resolutionInfo = new TranslationTextComponent("gui.reinforcemc.inputs.screenshot_pixels",
                    screenshotWidth, screenshotHeight);
            this.func_238471_a_(matrixStack, this.field_230712_o_, resolutionInfo.getString(), 
                    centerX, infoY, 0xAAAAAA);
            infoY += lineHeight;
            
            // Расчет примерного использования VRAM
            int pixelCount = screenshotWidth * screenshotHeight;
            // Estimates three float32 channels per pixel, i.e. 12 bytes: 192x108 is 20736 pixels,
            // 248832 bytes, about 0.24 MB; 480x270 is about 1.48 MB.
            float vramUsage = (pixelCount * 3 * 4) / (1024f * 1024f); // RGB float32 в MB
            TranslationTextComponent vramInfo = new TranslationTextComponent("gui.reinforcemc.inputs.vram_estimate",
                    vramUsage);
            this.func_238471_a_(matrixStack, this.field_230712_o_, vramInfo.getString(), 
                    centerX, infoY, 0xAAAAAA);
            infoY += lineHeight;
        }
        
        // Информация о координатах игроков
        if (playerCoordsEnabled) {
            TranslationTextComponent coordsInfo = new TranslationTextComponent("gui.reinforcemc.inputs.player_tracking",
                    maxNearbyPlayers);
            this.func_238471_a_(matrixStack, this.field_230712_o_, coordsInfo.getString(), 
                    centerX, infoY, 0xAAAAAA);
            infoY += lineHeight;
        }
        
        // Информация о статистике игрока
        if (playerStatsEnabled) {
            TranslationTextComponent statsInfo = new TranslationTextComponent("gui.reinforcemc.inputs.player_stats_detail");
            this.func_238471_a_(matrixStack, this.field_230712_o_, statsInfo.getString(), 
                    centerX, infoY, 0xAAAAAA);
            infoY += lineHeight;
        }
        
        // Предупреждения
        if (screenshotEnabled && (screenshotWidth > 384 || screenshotHeight > 216)) {
            TranslationTextComponent warning = new TranslationTextComponent("gui.reinforcemc.inputs.high_resolution_warning");
            this.func_238471_a_(matrixStack, this.field_230712_o_, warning.getString(), 
                    centerX, infoY + 10, 0xFFAA00);
        }
        
        // Предупреждение, если все входы отключены
        boolean anyInputEnabled = screenshotEnabled || playerCoordsEnabled || playerStatsEnabled || 
                                 mobTrackerEnabled || envTrackerEnabled || combatTrackerEnabled;
        // Both warnings use infoY + 10, but they never show together: this one needs
        // screenshotEnabled false, while the resolution warning needs it true.
        if (!anyInputEnabled) {
            TranslationTextComponent warning = new TranslationTextComponent("gui.reinforcemc.inputs.no_inputs_warning");
            this.func_238471_a_(matrixStack, this.field_230712_o_, warning.getString(), 
                    centerX, infoY + 10, 0xFF5555);
        }
    }
    
    @Override
    public boolean func_231177_au__() {
        return false; // Экран не ставит игру на паузу
    }
}
