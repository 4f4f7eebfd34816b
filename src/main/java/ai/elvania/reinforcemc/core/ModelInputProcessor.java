/*
 * Builds the flat float vector fed to the neural network from up to six feature blocks: screen
 * capture, player tracker, stats provider, and the mob, environment and combat trackers reached
 * through ReinforceMC. combineInputs reads the input type and flags from the main config and
 * collects each enabled block. It swaps any missing or wrong-length block for one filled with 0.1.
 * It then checks the summed block sizes against the network's total input size and concatenates
 * the blocks in a fixed order. A size mismatch, or an exception inside the try, yields a
 * 0.1-filled array of the network's size instead. The other public methods check length, clamp
 * values, summarise arrays for logs and make random test vectors.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.input.PlayerStatsProvider;
import ai.elvania.reinforcemc.input.PlayerTracker;
import ai.elvania.reinforcemc.input.ScreenCaptureManager;

import java.util.Arrays;
import java.util.Random;

public class ModelInputProcessor {

    /**
     * Source of every expected size; getTotalInputSize is the length every returned input vector
     * must have.
     */
    private final NeuralNetwork neuralNetwork;
    /**
     * Per-instance flag so the configuration summary near the end of combineInputs is logged once,
     * until resetFirstInputCall sets it back.
     */
    private boolean firstInputCall = true;

    public ModelInputProcessor(NeuralNetwork neuralNetwork) {
        this.neuralNetwork = neuralNetwork;
    }

    /**
     * Blocks are laid out in the order screen, player, stats, mob, env, combat; a disabled block
     * takes no space rather than being zero-padded.
     */
    public float[] combineInputs(ScreenCaptureManager screenCapture, PlayerTracker playerTracker, PlayerStatsProvider statsProvider) {
        try {
            neuralNetwork.getTotalInputSize();

            // Get input type with fallback
            ConfigManager configManager = ReinforceMC.getConfigManager();
            ConfigManager.MainConfig config = configManager != null ? configManager.getMainConfig() : null;

            // With no config the type defaults to 2, which enables screenshot and player data. It
            // also leaves all three trackers off, because each tracker check needs a non-null
            // config, while stats stay on through the default below.
            int inputType = config != null ? config.getInputType() : 2;

            // Input availability flags
            boolean screenshotEnabled = shouldUseScreenshot(inputType);
            boolean playerEnabled = shouldUsePlayerData(inputType);
            // Stats inclusion does not depend on the input type; it only follows the config flag.
            boolean statsEnabled = config != null ? config.isIncludePlayerStats() : true;
            boolean mobTrackerEnabled = shouldUseMobTracker(inputType, config);
            boolean envTrackerEnabled = shouldUseEnvTracker(inputType, config);
            boolean combatTrackerEnabled = shouldUseCombatTracker(inputType, config);

            // Logged at info level on every call, unlike the one-time summary further down.
            ReinforceMC.LOGGER.info("INPUT CONFIG: type={}, screenshot={}, player={}, stats={}, mob={}, env={}, combat={}",
                    inputType, screenshotEnabled, playerEnabled, statsEnabled, mobTrackerEnabled, envTrackerEnabled, combatTrackerEnabled);

            float[] screenFeatures = null;
            float[] playerFeatures = null;
            float[] statsFeatures = null;
            float[] mobFeatures = null;
            float[] envFeatures = null;
            float[] combatFeatures = null;

            // Collect features based on what's enabled
            if (screenshotEnabled) {
                // The flattened length must equal neuralNetwork.getScreenshotFeatures() or the
                // block is replaced below.
                float[][][] screenshot = screenCapture.captureScreenshot();
                screenFeatures = screenCapture.flattenImage(screenshot);
            }

            if (playerEnabled) {
                playerFeatures = playerTracker.getPlayerFeatures();
            }

            if (statsEnabled) {
                statsFeatures = statsProvider.getFeatures();
            }

            if (mobTrackerEnabled) {
                mobFeatures = ReinforceMC.getMobTracker().getMobFeatures();
            }

            if (envTrackerEnabled) {
                envFeatures = ReinforceMC.getBlockEnvironmentTracker().getEnvironmentFeatures();
            }

            if (combatTrackerEnabled) {
                combatFeatures = ReinforceMC.getCombatTracker().getCombatFeatures();
            }

            // Expected size of each enabled feature block
            int expectedScreenSize = screenshotEnabled ? neuralNetwork.getScreenshotFeatures() : 0;
            int expectedPlayerSize = playerEnabled ? NetworkConfiguration.PLAYER_FEATURES : 0;
            int expectedStatsSize = statsEnabled ? NetworkConfiguration.STATS_FEATURES : 0;
            int expectedMobSize = mobTrackerEnabled ? neuralNetwork.getMobFeatures() : 0;
            int expectedEnvSize = envTrackerEnabled ? NetworkConfiguration.ENVIRONMENT_FEATURES : 0;
            int expectedCombatSize = combatTrackerEnabled ? NetworkConfiguration.COMBAT_FEATURES : 0;

            // Use fallback arrays if any component is null or wrong size
            if (screenshotEnabled && (screenFeatures == null || screenFeatures.length != expectedScreenSize)) {
                screenFeatures = new float[expectedScreenSize];
                Arrays.fill(screenFeatures, 0.1f);
                ReinforceMC.LOGGER.debug("Using fallback screen features: {}", expectedScreenSize);
            }

            if (playerEnabled && (playerFeatures == null || playerFeatures.length != expectedPlayerSize)) {
                playerFeatures = new float[expectedPlayerSize];
                Arrays.fill(playerFeatures, 0.1f);
                ReinforceMC.LOGGER.debug("Using fallback player features: {}", expectedPlayerSize);
            }

            if (statsEnabled && (statsFeatures == null || statsFeatures.length != expectedStatsSize)) {
                statsFeatures = new float[expectedStatsSize];
                Arrays.fill(statsFeatures, 0.1f);
                ReinforceMC.LOGGER.debug("Using fallback stats features: {}", expectedStatsSize);
            }

            if (mobTrackerEnabled && (mobFeatures == null || mobFeatures.length != expectedMobSize)) {
                mobFeatures = new float[expectedMobSize];
                Arrays.fill(mobFeatures, 0.1f);
                ReinforceMC.LOGGER.debug("Using fallback mob features: {}", expectedMobSize);
            }

            if (envTrackerEnabled && (envFeatures == null || envFeatures.length != expectedEnvSize)) {
                envFeatures = new float[expectedEnvSize];
                Arrays.fill(envFeatures, 0.1f);
                ReinforceMC.LOGGER.debug("Using fallback environment features: {}", expectedEnvSize);
            }

            if (combatTrackerEnabled && (combatFeatures == null || combatFeatures.length != expectedCombatSize)) {
                combatFeatures = new float[expectedCombatSize];
                Arrays.fill(combatFeatures, 0.1f);
                ReinforceMC.LOGGER.debug("Using fallback combat features: {}", expectedCombatSize);
            }

            // Validate total size before combining
            int expectedTotalSize = expectedScreenSize + expectedPlayerSize + expectedStatsSize +
                    expectedMobSize + expectedEnvSize + expectedCombatSize;
            int actualTotalSize = neuralNetwork.getTotalInputSize();

            // On mismatch no real features are used at all; the whole vector becomes 0.1 of the
            // network's size, so the caller still gets a correctly sized array.
            if (expectedTotalSize != actualTotalSize) {
                ReinforceMC.LOGGER.error("CRITICAL SIZE MISMATCH: Expected={}, Actual={}", expectedTotalSize, actualTotalSize);
                ReinforceMC.LOGGER.error("Feature breakdown - Screen: {}, Player: {}, Stats: {}, Mob: {}, Env: {}, Combat: {}",
                        expectedScreenSize, expectedPlayerSize, expectedStatsSize, expectedMobSize, expectedEnvSize, expectedCombatSize);
                ReinforceMC.LOGGER.error("USING FALLBACK DUE TO SIZE MISMATCH");
                return createFallbackInput(actualTotalSize);
            }

            // Combine only available features
            float[] combinedInput = new float[actualTotalSize];
            int offset = 0;

            if (screenshotEnabled && screenFeatures != null) {
                System.arraycopy(screenFeatures, 0, combinedInput, offset, screenFeatures.length);
                offset += screenFeatures.length;
                ReinforceMC.LOGGER.debug("Copied screen features: {} bytes at offset {}", screenFeatures.length, offset - screenFeatures.length);
            }

            if (playerEnabled && playerFeatures != null) {
                System.arraycopy(playerFeatures, 0, combinedInput, offset, playerFeatures.length);
                offset += playerFeatures.length;
                ReinforceMC.LOGGER.debug("Copied player features: {} bytes at offset {}", playerFeatures.length, offset - playerFeatures.length);
            }

            if (statsEnabled && statsFeatures != null) {
                System.arraycopy(statsFeatures, 0, combinedInput, offset, statsFeatures.length);
                offset += statsFeatures.length;
                ReinforceMC.LOGGER.debug("Copied stats features: {} bytes at offset {}", statsFeatures.length, offset - statsFeatures.length);
            }

            if (mobTrackerEnabled && mobFeatures != null) {
                System.arraycopy(mobFeatures, 0, combinedInput, offset, mobFeatures.length);
                offset += mobFeatures.length;
                ReinforceMC.LOGGER.debug("Copied mob features: {} bytes at offset {}", mobFeatures.length, offset - mobFeatures.length);
            }

            if (envTrackerEnabled && envFeatures != null) {
                System.arraycopy(envFeatures, 0, combinedInput, offset, envFeatures.length);
                offset += envFeatures.length;
                ReinforceMC.LOGGER.debug("Copied env features: {} bytes at offset {}", envFeatures.length, offset - envFeatures.length);
            }

            if (combatTrackerEnabled && combatFeatures != null) {
                System.arraycopy(combatFeatures, 0, combinedInput, offset, combatFeatures.length);
                offset += combatFeatures.length;
                ReinforceMC.LOGGER.debug("Copied combat features: {} bytes at offset {}", combatFeatures.length, offset - combatFeatures.length);
            }

            // Verify final size matches exactly
            if (offset != actualTotalSize) {
                ReinforceMC.LOGGER.error("CRITICAL: Input size mismatch - expected: {}, actual: {}", actualTotalSize, offset);
                ReinforceMC.LOGGER.error("Feature sizes - Screen: {}, Player: {}, Stats: {}, Mob: {}, Env: {}, Combat: {}",
                        screenFeatures != null ? screenFeatures.length : 0,
                        playerFeatures != null ? playerFeatures.length : 0,
                        statsFeatures != null ? statsFeatures.length : 0,
                        mobFeatures != null ? mobFeatures.length : 0,
                        envFeatures != null ? envFeatures.length : 0,
                        combatFeatures != null ? combatFeatures.length : 0);
                throw new RuntimeException("Total input size validation failed");
            }

            // Log only on first call
            if (firstInputCall) {
                ReinforceMC.LOGGER.info("Input configuration - Type: {}, Screenshot: {}, Player: {}, Stats: {}, MobTracker: {}, EnvTracker: {}, CombatTracker: {}",
                        inputType, screenshotEnabled, playerEnabled, statsEnabled, mobTrackerEnabled, envTrackerEnabled, combatTrackerEnabled);
                firstInputCall = false;
            }

            return combinedInput;

        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error combining inputs: ", e);
            // Return a safe fallback array
            float[] fallback = new float[neuralNetwork.getTotalInputSize()];
            Arrays.fill(fallback, 0.1f);
            return fallback;
        }
    }

    /**
     * Input type table, shared with the two methods below. 0 is screenshot only, 1 is player only,
     * 2 is screenshot and player, 3 is player and trackers, 4 is screenshot and trackers, 5 is all
     * three, and 6 is trackers only. Any other value enables none of these, leaving only stats if
     * that flag is on.
     */
    private boolean shouldUseScreenshot(int inputType) {
        return inputType == 0 || inputType == 2 || inputType == 4 || inputType == 5;
    }

    private boolean shouldUsePlayerData(int inputType) {
        return inputType == 1 || inputType == 2 || inputType == 3 || inputType == 5;
    }

    /**
     * A tracker needs both a tracker-bearing input type (3 to 6) and its own config flag; a null
     * config turns it off. The env and combat checks below follow the same rule with their own
     * flags.
     */
    private boolean shouldUseMobTracker(int inputType, ConfigManager.MainConfig config) {
        boolean trackerInputType = inputType == 3 || inputType == 4 || inputType == 5 || inputType == 6;
        boolean configEnabled = config != null && config.isMobTrackerEnabled();
        return trackerInputType && configEnabled;
    }

    private boolean shouldUseEnvTracker(int inputType, ConfigManager.MainConfig config) {
        boolean trackerInputType = inputType == 3 || inputType == 4 || inputType == 5 || inputType == 6;
        boolean configEnabled = config != null && config.isEnvTrackerEnabled();
        return trackerInputType && configEnabled;
    }

    private boolean shouldUseCombatTracker(int inputType, ConfigManager.MainConfig config) {
        boolean trackerInputType = inputType == 3 || inputType == 4 || inputType == 5 || inputType == 6;
        boolean configEnabled = config != null && config.isCombatTrackerEnabled();
        return trackerInputType && configEnabled;
    }

    /**
     * Only the length is checked. A correctly sized array is returned as the same instance with
     * its values untouched, while null or a wrong length yields a fresh 0.1-filled array.
     */
    public float[] validateInput(float[] input) {
        if (input == null || input.length != neuralNetwork.getTotalInputSize()) {
            ReinforceMC.LOGGER.warn("Invalid input array, using fallback. Expected: {}, Got: {}",
                    neuralNetwork.getTotalInputSize(), (input != null ? input.length : 0));

            float[] fallback = new float[neuralNetwork.getTotalInputSize()];
            Arrays.fill(fallback, 0.1f);
            return fallback;
        }

        return input;
    }

    /**
     * Returns a new array and leaves the input unchanged. NaN and infinities become 0 before
     * clamping to [-10, 10], so -Infinity maps to 0, not -10, while 25.3 becomes 10.
     */
    public float[] normalizeInput(float[] input) {
        if (input == null) {
            return null;
        }

        float[] normalized = new float[input.length];

        for (int i = 0; i < input.length; i++) {
            float value = input[i];

            if (Float.isNaN(value) || Float.isInfinite(value)) {
                value = 0.0f;
            }

            value = Math.max(-10.0f, Math.min(10.0f, value));
            normalized[i] = value;
        }

        return normalized;
    }

    /**
     * Builds a one-line summary for logging. For an empty array the average is 0/0, which is NaN,
     * and min and max keep their starting extremes. The zero count also includes -0.0, since it
     * compares equal to 0.0f.
     */
    public String getInputDebugInfo(float[] input) {
        if (input == null) {
            return "Input: null";
        }

        float sum = 0.0f;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        int zeroCount = 0;

        for (float value : input) {
            sum += value;
            min = Math.min(min, value);
            max = Math.max(max, value);

            if (value == 0.0f) {
                zeroCount++;
            }
        }

        float avg = sum / input.length;

        return String.format("Input[%d]: avg=%.4f, min=%.4f, max=%.4f, zeros=%d",
                input.length, avg, min, max, zeroCount);
    }

    /**
     * Each value is (nextFloat() - 0.5) * 0.2, so it lies in [-0.1, 0.1). For example, 0.9 gives
     * 0.08. The Random is unseeded, so every call produces a different vector.
     */
    public float[] createTestInput() {
        float[] testInput = new float[neuralNetwork.getTotalInputSize()];
        Random random = new Random();

        for (int i = 0; i < testInput.length; i++) {
            testInput[i] = (random.nextFloat() - 0.5f) * 0.2f;
        }

        return testInput;
    }

    /**
     * Used only for the total-size mismatch path; unlike the inline fallbacks, it also logs a
     * warning with the size.
     */
    private float[] createFallbackInput(int size) {
        float[] fallback = new float[size];
        Arrays.fill(fallback, 0.1f);
        ReinforceMC.LOGGER.warn("Created fallback input array of size: {}", size);
        return fallback;
    }

    // Re-enables the one-time input configuration log
    public void resetFirstInputCall() {
        this.firstInputCall = true;
    }
}
