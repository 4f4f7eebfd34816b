/*
 * Holds hardware-tiered settings for screenshot size, network layer sizes, training cadence and
 * replay memory, and keeps them in one static Config that Gson saves as pretty-printed JSON.
 * load() either reads the file into the shared currentConfig or, on first run, builds defaults,
 * picks a preset from the OpenGL renderer string and writes the file. get() and update() then work
 * on that same shared object. Each nested config class fills its fields from a PerformancePreset,
 * and Config.applyPreset swaps all three at once. monitorPerformance times the gap between its own
 * calls and can loosen batch size and intervals in place.
 */
package ai.elvania.reinforcemc.config;

import ai.elvania.reinforcemc.ReinforceMC;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.lwjgl.opengl.GL11;

public class PerformanceConfig {
    
    /**
     * Resolved against the mod's config directory by getConfigPath.
     */
    private static final String CONFIG_FILE = "performance_config.json";
    
    /**
     * classifyGPU maps renderer strings onto these tiers, and any name it does not recognise
     * becomes LOW_END.
     */
    public enum PerformancePreset {
        LOW_END,    // GTX 1050, GTX 1650
        MID_RANGE,  // GTX 1660, RTX 3060  
        HIGH_END    // RTX 3070+
    }
    
    /**
     * The field initialisers equal the LOW_END values, so the no-arg constructor gives the same
     * numbers as NetworkConfig(LOW_END).
     */
    public static class NetworkConfig {
        public int screenshotWidth = 96;
        public int screenshotHeight = 54;
        public int hiddenLayer1 = 256;
        public int hiddenLayer2 = 128;
        public int batchSize = 16;
        public int trainingFrequency = 8; // Train every N actions
        public float learningRate = 0.0001f;
        
        public NetworkConfig() {} // Default constructor
        
        /**
         * The switch has no default branch; a null preset throws NullPointerException, as any
         * switch on a null enum does.
         */
        public NetworkConfig(PerformancePreset preset) {
            switch (preset) {
                case LOW_END -> {
                    screenshotWidth = 96;
                    screenshotHeight = 54;
                    hiddenLayer1 = 256;
                    hiddenLayer2 = 128;
                    batchSize = 16;
                    trainingFrequency = 8; // More aggressive frame skipping for low-end
                    learningRate = 0.0001f;
                }
                case MID_RANGE -> {
                    screenshotWidth = 128;
                    screenshotHeight = 72;
                    hiddenLayer1 = 384;
                    hiddenLayer2 = 192;
                    batchSize = 24;
                    trainingFrequency = 6; // Moderate frame skipping
                    learningRate = 0.00015f;
                }
                case HIGH_END -> {
                    screenshotWidth = 192;
                    screenshotHeight = 108;
                    hiddenLayer1 = 512;
                    hiddenLayer2 = 256;
                    batchSize = 32;
                    trainingFrequency = 4; // Less frame skipping for high-end
                    learningRate = 0.0002f;
                }
            }
        }
    }
    
    /**
     * adaptiveFramerate gates the automatic slowdown in monitorPerformance, and HIGH_END turns it
     * off, so under that preset these intervals are never raised at runtime.
     */
    public static class EngineConfig {
        public long updateIntervalMs = 750; // Balanced for performance and smooth training
        public int maxEpisodeSteps = 750;
        public int captureIntervalMs = 50;
        public boolean adaptiveFramerate = true;
        
        public EngineConfig() {} // Default constructor
        
        public EngineConfig(PerformancePreset preset) {
            switch (preset) {
                case LOW_END -> {
                    updateIntervalMs = 750;
                    maxEpisodeSteps = 750;
                    captureIntervalMs = 75;
                    adaptiveFramerate = true;
                }
                case MID_RANGE -> {
                    updateIntervalMs = 600;
                    maxEpisodeSteps = 1000;
                    captureIntervalMs = 60;
                    adaptiveFramerate = true;
                }
                case HIGH_END -> {
                    updateIntervalMs = 500;
                    maxEpisodeSteps = 1200;
                    captureIntervalMs = 50;
                    adaptiveFramerate = false;
                }
            }
        }
    }
    
    /**
     * prioritizedReplay is true in every preset. The autosave interval shrinks with tier: 300000
     * ms is 5 minutes, 240000 is 4 and 180000 is 3.
     */
    public static class MemoryConfig {
        public int experienceBufferSize = 5000;
        public int minBufferSizeForTraining = 50;
        public boolean prioritizedReplay = true;
        public long autoSaveIntervalMs = 300000; // 5 minutes
        
        public MemoryConfig() {} // Default constructor
        
        public MemoryConfig(PerformancePreset preset) {
            switch (preset) {
                case LOW_END -> {
                    experienceBufferSize = 5000;
                    minBufferSizeForTraining = 50;
                    prioritizedReplay = true;
                    autoSaveIntervalMs = 300000;
                }
                case MID_RANGE -> {
                    experienceBufferSize = 8000;
                    minBufferSizeForTraining = 75;
                    prioritizedReplay = true;
                    autoSaveIntervalMs = 240000;
                }
                case HIGH_END -> {
                    experienceBufferSize = 12000;
                    minBufferSizeForTraining = 100;
                    prioritizedReplay = true;
                    autoSaveIntervalMs = 180000;
                }
            }
        }
    }
    
    /**
     * This is the JSON root. Gson skips the transient frame-timing fields, so those statistics
     * start over after every load.
     */
    public static class Config {
        public PerformancePreset preset = PerformancePreset.LOW_END; // Default to LOW_END for safety
        public NetworkConfig network = new NetworkConfig();
        public EngineConfig engine = new EngineConfig();
        public MemoryConfig memory = new MemoryConfig();
        public boolean autoDetectGPU = true;
        public String detectedGPU = "Unknown";
        
        // Dynamic performance monitoring
        public transient long lastFrameTime = 0;
        /**
         * 16.67 ms is about 1000 / 60, so the moving average starts at a 60 FPS frame.
         */
        public transient double averageFrameTime = 16.67; // 60 FPS target
        public transient int performanceDropCount = 0;

        
        /**
         * The field initialisers build LOW_END-equivalent objects, and this call immediately
         * replaces them with preset-built ones. Gson also runs this constructor and then
         * overwrites only the fields present in the JSON.
         */
        public Config() {
            applyPreset(preset);
        }
        
        /**
         * Replaces the three sub-objects wholesale. Hand-edited values and runtime adaptations are
         * lost, and code that kept a reference to an old sub-object keeps seeing the old values.
         */
        public void applyPreset(PerformancePreset preset) {
            this.preset = preset;
            this.network = new NetworkConfig(preset);
            this.engine = new EngineConfig(preset);
            this.memory = new MemoryConfig(preset);
        }
        
        /**
         * Does nothing when autoDetectGPU is false. It reapplies a preset only when the
         * classification differs from the current one, so a config already on the matching preset
         * keeps its own values.
         */
        public void autoDetectAndApply() {
            if (!autoDetectGPU) return;
            
            // detectGPU returns "Unknown GPU" when the OpenGL query throws or gives an empty
            // string, and classifyGPU turns that into LOW_END.
            String gpuName = detectGPU();
            detectedGPU = gpuName;
            PerformancePreset detectedPreset = classifyGPU(gpuName);
            
            if (detectedPreset != this.preset) {
                ReinforceMC.LOGGER.info("Auto-detected GPU: {} -> Applying {} preset", gpuName, detectedPreset);
                applyPreset(detectedPreset);
            }
        }
        
        /**
         * Dynamic performance adaptation based on runtime metrics
         */
        public void monitorPerformance() {
            long currentTime = System.currentTimeMillis();
            // On the first call there is no previous timestamp, so the call only records the time.
            if (lastFrameTime > 0) {
                double frameTime = currentTime - lastFrameTime;
                // Exponential moving average with weight 0.1 on the new sample. For example, an
                // average of 16.67 followed by a 50 ms gap gives 16.67*0.9 + 50*0.1 ≈ 20.0.
                averageFrameTime = averageFrameTime * 0.9 + frameTime * 0.1; // Exponential moving average
                
                // Detect performance drops
                if (averageFrameTime > 25.0 && engine.adaptiveFramerate) { // Below 40 FPS
                    // The count rises only while the average is above 25 ms and adaptation is
                    // enabled. Between 20 and 25 ms it stays unchanged.
                    performanceDropCount++;
                    // Ten over-threshold calls trigger one adaptation. They need not be
                    // consecutive, since fast frames only decrement the count by one each.
                    if (performanceDropCount >= 10) {
                        adaptToPerformance();
                        performanceDropCount = 0;
                    }
                } else if (averageFrameTime < 20.0) { // Above 50 FPS
                    // Floored at zero, so a long fast stretch cannot bank credit against later
                    // slowdowns.
                    performanceDropCount = Math.max(0, performanceDropCount - 1);
                }
            }
            lastFrameTime = currentTime;
        }
        
        /**
         * Each step moves values in memory only; nothing is saved unless save() runs later. From
         * LOW_END, batchSize goes 16→12→8 and then stops. updateIntervalMs goes 750→850→950→1050,
         * because the check happens before the add. captureIntervalMs goes 75→85→95→105.
         */
        private void adaptToPerformance() {
            ReinforceMC.LOGGER.warn("Performance drop detected (avg frame time: {}ms), reducing quality", String.format("%.1f", averageFrameTime));
            
            // Reduce quality dynamically
            if (network.batchSize > 8) {
                network.batchSize = Math.max(8, network.batchSize - 4);
            }
            if (engine.updateIntervalMs < 1000) {
                engine.updateIntervalMs += 100;
            }
            if (engine.captureIntervalMs < 100) {
                engine.captureIntervalMs += 10;
            }
        }
    }
    
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Created when the class loads, so get() returns a LOW_END Config until load() or update()
     * replaces it.
     */
    private static Config currentConfig = new Config();
    
    public static Config load() {
        Path configPath = getConfigPath();
        
        if (Files.exists(configPath)) {
            // Gson builds the Config through its no-arg constructor, so any field missing from the
            // JSON keeps its LOW_END preset value.
            try (FileReader reader = new FileReader(configPath.toFile())) {
                currentConfig = GSON.fromJson(reader, Config.class);
                // Gson returns null for input with no JSON value, such as an empty file.
                if (currentConfig == null) {
                    currentConfig = new Config();
                }
                
                ReinforceMC.LOGGER.info("Loaded performance config: {} preset", currentConfig.preset);
                
            } catch (IOException e) {
                ReinforceMC.LOGGER.error("Failed to load performance config: ", e);
                currentConfig = new Config();
            }
        } else {
            // First run: build defaults, adapt them to the detected renderer, then write the file
            // so later loads read it instead of detecting again.
            currentConfig = new Config();
            currentConfig.autoDetectAndApply();
            save(); // Create initial config file
        }
        
        return currentConfig;
    }
    
    public static void save() {
        Path configPath = getConfigPath();
        
        try {
            // createDirectories does nothing if the directory already exists.
            Files.createDirectories(configPath.getParent());
            
            try (FileWriter writer = new FileWriter(configPath.toFile())) {
                GSON.toJson(currentConfig, writer);
                
                ReinforceMC.LOGGER.info("Saved performance config: {} preset", currentConfig.preset);
            }
            
        } catch (IOException e) {
            // Failures are only logged, so callers cannot tell whether the file was written.
            ReinforceMC.LOGGER.error("Failed to save performance config: ", e);
        }
    }
    
    public static Config get() {
        return currentConfig;
    }
    
    /**
     * The passed object itself becomes the shared instance, so the caller's later changes to it
     * show through get() but reach the file only on the next save().
     */
    public static void update(Config config) {
        currentConfig = config;
        save();
    }
    
    private static Path getConfigPath() {
        return ReinforceMC.getConfigManager().getConfigDir().resolve(CONFIG_FILE);
    }
    
    private static String detectGPU() {
        try {
            // Try to get GPU info via OpenGL
            String renderer = GL11.glGetString(GL11.GL_RENDERER);
            // A null or empty renderer string falls through to the "Unknown GPU" fallback below.
            if (renderer != null && !renderer.isEmpty()) {
                return renderer;
            }
        } catch (Exception e) {
            ReinforceMC.LOGGER.debug("Could not detect GPU via OpenGL: ", e);
        }
        
        // Fallback: check system properties
        String osName = System.getProperty("os.name", "").toLowerCase();
        if (osName.contains("windows")) {
            // On Windows, we could try to read from system info
        }
        
        return "Unknown GPU";
    }
    
    private static PerformancePreset classifyGPU(String gpuName) {
        // Matching is by lowercase substring, and the tiers are checked from high to low. A name
        // holding both a high-end model substring and "laptop" is therefore classed HIGH_END.
        String gpu = gpuName.toLowerCase();
        
        // High-end GPUs (RTX 3070+ level)
        if (gpu.contains("rtx 3070") || gpu.contains("rtx 3080") || gpu.contains("rtx 3090") ||
            gpu.contains("rtx 4070") || gpu.contains("rtx 4080") || gpu.contains("rtx 4090") ||
            gpu.contains("rtx 2080") || gpu.contains("rtx 2070") ||
            gpu.contains("gtx 1080") || gpu.contains("gtx 1070")) {
            return PerformancePreset.HIGH_END;
        }
        
        // Mid-range GPUs
        if (gpu.contains("rtx 3060") || gpu.contains("rtx 4060") ||
            gpu.contains("rtx 2060") || gpu.contains("gtx 1660") ||
            gpu.contains("gtx 1060")) {
            return PerformancePreset.MID_RANGE;
        }
        
        // Low-end GPUs (default fallback)
        if (gpu.contains("rtx 3050") || gpu.contains("rtx 4050") ||
            gpu.contains("gtx 1650") || gpu.contains("gtx 1050") ||
            gpu.contains("mobile") || gpu.contains("laptop")) {
            return PerformancePreset.LOW_END;
        }
        
        // Unknown GPU - default to LOW_END for safety
        return PerformancePreset.LOW_END;
    }
    
    /**
     * Estimate VRAM usage for current configuration
     */
    public static String getMemoryEstimate() {
        // For LOW_END: image 96*54*3*4 = 62208 bytes, network (256+128)*4 = 1536, buffer
        // 5000*62208 = 311040000. The total 311103744 bytes is reported as "~296.7 MB VRAM".
        Config config = get();
        int imageSize = config.network.screenshotWidth * config.network.screenshotHeight * 3 * 4; // RGB float
        int networkSize = (config.network.hiddenLayer1 + config.network.hiddenLayer2) * 4; // Rough estimate
        // The long cast matters for HIGH_END: 12000*248832 = 2985984000 bytes, which exceeds the
        // int maximum.
        long bufferSize = (long) config.memory.experienceBufferSize * imageSize;
        
        long totalBytes = imageSize + networkSize + bufferSize;
        double totalMB = totalBytes / (1024.0 * 1024.0);
        
        return String.format("~%.1f MB VRAM", totalMB);
    }
}
