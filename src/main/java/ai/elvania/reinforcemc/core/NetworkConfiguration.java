/*
 * Works out how many input values the network receives and sets up its weights to match. The
 * constructor reads the shared training configuration and config manager. It calls
 * updateInputSizes before updateArchitecture, so the logged architecture already shows the new
 * input total. updateInputSizes maps the configured input type and tracker flags to feature
 * groups, stores the screenshot and mob sizes, and only then sums the enabled groups into
 * totalInputSize. initializeNetworkWeights fills caller-owned arrays from those stored sizes, and
 * normalizeInput rescales a feature vector in place.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.TrainingConfiguration;

import java.util.Arrays;
import java.util.Random;

public class NetworkConfiguration {
    // Константы размеров групп признаков
    public static final int PLAYER_FEATURES = 80;
    public static final int STATS_FEATURES = 22;
    public static final int ENVIRONMENT_FEATURES = 38;
    public static final int COMBAT_FEATURES = 40;
    
    /**
     * These sizes depend on the config and are recomputed on each updateInputSizes call; volatile
     * makes each newly written value visible to threads reading the getters.
     */
    private volatile int screenshotFeatures;
    private volatile int mobFeatures;
    private volatile int totalInputSize;
    
    // Архитектура сети
    private volatile int hiddenLayer1Size;
    private volatile int hiddenLayer2Size;
    
    private final TrainingConfiguration config;
    private final ConfigManager configManager;
    private final Random random = new Random();
    
    public NetworkConfiguration() {
        this.config = TrainingConfiguration.getInstance();
        this.configManager = ReinforceMC.getConfigManager();
        updateInputSizes();
        updateArchitecture();
    }
    
    /**
     * Обновляет размеры входных данных на основе текущей конфигурации
     */
    public void updateInputSizes() {
        if (configManager != null) {
            ConfigManager.MainConfig mainConfig = configManager.getMainConfig();
            // The input type selects groups: screenshot for types 0, 2, 4 and 5; player
            // coordinates for 1, 2, 3 and 5; the mob, environment and combat trackers for 3 to 6,
            // each also gated by its own config flag. Player stats depend only on their flag, so a
            // type outside 0 to 6 yields stats alone or nothing.
            int inputType = mainConfig.getInputType();
            
            // Размер скриншота
            boolean screenshotEnabled = isScreenshotEnabled(inputType);
            if (screenshotEnabled) {
                int width = mainConfig.getScreenshotWidth();
                int height = mainConfig.getScreenshotHeight();
                // There are three values per pixel; for example, a 64x48 screenshot gives 64*48*3
                // = 9216 features.
                this.screenshotFeatures = width * height * 3; // RGB channels
                ReinforceMC.LOGGER.info("Screenshot enabled: {}x{} = {} features", width, height, screenshotFeatures);
            } else {
                this.screenshotFeatures = 0;
                ReinforceMC.LOGGER.info("Screenshot disabled: 0 features");
            }
            
            // Размер трекера мобов
            boolean mobTrackerEnabled = isMobTrackerEnabled(inputType, mainConfig);
            if (mobTrackerEnabled) {
                int maxMobs = mainConfig.getMaxTrackedMobs();
                // For example, 10 tracked mobs give 100 features.
                this.mobFeatures = maxMobs * 10; // 10 признаков на каждого моба
                ReinforceMC.LOGGER.info("Mob tracker enabled: {} mobs = {} features", maxMobs, mobFeatures);
            } else {
                this.mobFeatures = 0;
                ReinforceMC.LOGGER.info("Mob tracker disabled: 0 features");
            }
            
            // Общий размер входных данных - ТОЛЬКО ВКЛЮЧЕННЫЕ ПРИЗНАКИ!
            this.totalInputSize = calculateTotalInputSize(mainConfig);
            
            ReinforceMC.LOGGER.info("FINAL INPUT CONFIGURATION - Type: {}, Total: {}", inputType, totalInputSize);
            ReinforceMC.LOGGER.info("Enabled features - Screenshot: {}, Player: {}, Stats: {}, Mob: {}, Env: {}, Combat: {}", 
                isScreenshotEnabled(inputType),
                isPlayerCoordsEnabled(inputType),
                mainConfig.isIncludePlayerStats(),
                isMobTrackerEnabled(inputType, mainConfig),
                isEnvTrackerEnabled(inputType, mainConfig),
                isCombatTrackerEnabled(inputType, mainConfig)
            );
        } else {
            // Fallback значения
            this.screenshotFeatures = 15552;
            this.mobFeatures = 10 * 10; // 10 мобов по умолчанию
            // Unlike calculateTotalInputSize, this sum ignores the input type and every flag and
            // adds all groups, player stats included.
            this.totalInputSize = screenshotFeatures + PLAYER_FEATURES + STATS_FEATURES + 
                                mobFeatures + ENVIRONMENT_FEATURES + COMBAT_FEATURES;
            ReinforceMC.LOGGER.warn("FALLBACK: Using maximum input sizes - Total: {}", totalInputSize);
        }
    }
    
    /**
     * Вычисляет общий размер входных данных на основе только включенных признаков
     */
    private int calculateTotalInputSize(ConfigManager.MainConfig mainConfig) {
        int total = 0;
        int inputType = mainConfig.getInputType();
        
        boolean screenshotEnabled = isScreenshotEnabled(inputType);
        boolean playerCoordsEnabled = isPlayerCoordsEnabled(inputType);
        boolean statsEnabled = mainConfig.isIncludePlayerStats();
        boolean mobTrackerEnabled = isMobTrackerEnabled(inputType, mainConfig);
        boolean envTrackerEnabled = isEnvTrackerEnabled(inputType, mainConfig);
        boolean combatTrackerEnabled = isCombatTrackerEnabled(inputType, mainConfig);
        
        // The screenshot and mob sizes are read from the fields, so this must run after
        // updateInputSizes has set them, or stale sizes are summed. Example: type 4 with all three
        // tracker flags on, stats off, 10 mobs and a 64x48 screenshot gives 9216 + 100 + 38 + 40 =
        // 9394.
        if (screenshotEnabled) total += screenshotFeatures;
        if (playerCoordsEnabled) total += PLAYER_FEATURES;
        if (statsEnabled) total += STATS_FEATURES;
        if (mobTrackerEnabled) total += mobFeatures;
        if (envTrackerEnabled) total += ENVIRONMENT_FEATURES;
        if (combatTrackerEnabled) total += COMBAT_FEATURES;
        
        return total;
    }
    
    /**
     * Проверяет, включен ли скриншот для указанного типа входных данных
     */
    private boolean isScreenshotEnabled(int inputType) {
        return inputType == 0 || inputType == 2 || inputType == 4 || inputType == 5;
    }
    
    /**
     * Проверяет, включены ли координаты игрока для указанного типа входных данных
     */
    private boolean isPlayerCoordsEnabled(int inputType) {
        return inputType == 1 || inputType == 2 || inputType == 3 || inputType == 5;
    }
    
    /**
     * Проверяет, включен ли mob tracker для указанного типа входных данных и конфигурации
     */
    private boolean isMobTrackerEnabled(int inputType, ConfigManager.MainConfig mainConfig) {
        // The three tracker checks repeat the same type range, 3 to 6, so changing the range means
        // editing all three.
        boolean trackerInputType = inputType == 3 || inputType == 4 || inputType == 5 || inputType == 6;
        return trackerInputType && mainConfig.isMobTrackerEnabled();
    }
    
    /**
     * Проверяет, включен ли environment tracker для указанного типа входных данных и конфигурации
     */
    private boolean isEnvTrackerEnabled(int inputType, ConfigManager.MainConfig mainConfig) {
        boolean trackerInputType = inputType == 3 || inputType == 4 || inputType == 5 || inputType == 6;
        return trackerInputType && mainConfig.isEnvTrackerEnabled();
    }
    
    /**
     * Проверяет, включен ли combat tracker для указанного типа входных данных и конфигурации
     */
    private boolean isCombatTrackerEnabled(int inputType, ConfigManager.MainConfig mainConfig) {
        boolean trackerInputType = inputType == 3 || inputType == 4 || inputType == 5 || inputType == 6;
        return trackerInputType && mainConfig.isCombatTrackerEnabled();
    }
    
    /**
     * Обновляет архитектуру сети
     */
    public void updateArchitecture() {
        // Hidden sizes are read again from TrainingConfiguration on each call; existing weight
        // arrays are not resized here.
        this.hiddenLayer1Size = config.getHiddenLayer1Size();
        this.hiddenLayer2Size = config.getHiddenLayer2Size();
        
        ReinforceMC.LOGGER.debug("Updated neural network architecture: {} -> {} -> {} -> {}", 
            totalInputSize, hiddenLayer1Size, hiddenLayer2Size, "outputSize");
    }
    
    /**
     * Инициализация весов сети
     */
    public void initializeNetworkWeights(float[][] weights1, float[] biases1, 
                                       float[][] weights2, float[] biases2, 
                                       float[][] weights3, float[] biases3) {
        // Инициализация весов всех слоёв
        initializeWeights(weights1, totalInputSize);
        // Each layer's fan-in is the previous layer's size: totalInputSize for the first matrix,
        // then the two hidden sizes. The fan-out comes from the column count of the matrix passed
        // in.
        initializeWeights(weights2, hiddenLayer1Size);
        initializeWeights(weights3, hiddenLayer2Size);
        
        // Инициализация смещений
        Arrays.fill(biases1, 0.0f);
        Arrays.fill(biases2, 0.0f);
        Arrays.fill(biases3, 0.0f);
        
        // weights3 needs at least one row, since the length of its first row is logged as the
        // output size.
        ReinforceMC.LOGGER.info("Neural network initialized with architecture: {} -> {} -> {} -> {}", 
            totalInputSize, hiddenLayer1Size, hiddenLayer2Size, weights3[0].length);
    }
    
    /**
     * Draws each weight uniformly from [-bound, bound), with bound = sqrt(6 / (fanIn + columns)).
     * For example, fanIn 100 and 50 columns give sqrt(6/150) = 0.2. The matrix needs at least one
     * row, because the bound uses row 0's column count.
     */
    private void initializeWeights(float[][] weights, int inputSize) {
        // Xavier/Glorot initialization
        float bound = (float) Math.sqrt(6.0 / (inputSize + weights[0].length));
        
        for (int i = 0; i < weights.length; i++) {
            for (int j = 0; j < weights[i].length; j++) {
                weights[i][j] = (random.nextFloat() * 2 - 1) * bound;
            }
        }
    }
    
    /**
     * Min-max scales the array in place and returns the same array; for example, 2, 4, 6 become 0,
     * 0.5, 1. When all values are equal or the array is empty, max - min is not positive and the
     * values are returned unchanged.
     */
    public float[] normalizeInput(float[] input) {
        // Нормализация входных данных
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        
        for (float value : input) {
            if (value < min) min = value;
            if (value > max) max = value;
        }
        
        if (max - min > 0) {
            for (int i = 0; i < input.length; i++) {
                input[i] = (input[i] - min) / (max - min);
            }
        }
        
        return input;
    }
    
    // Геттеры
    public int getScreenshotFeatures() { return screenshotFeatures; }
    public int getMobFeatures() { return mobFeatures; }
    public int getTotalInputSize() { return totalInputSize; }
    public int getHiddenLayer1Size() { return hiddenLayer1Size; }
    public int getHiddenLayer2Size() { return hiddenLayer2Size; }
}
