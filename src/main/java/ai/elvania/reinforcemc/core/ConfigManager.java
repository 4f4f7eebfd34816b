/*
 * Loads and saves the JSON settings kept under mods/reinforcemc in the game folder: one main
 * settings object in config.json, and reward templates stored as one file each in a templates
 * subfolder. The constructor builds the folder paths, creates the folders, then loads the main
 * settings and then the templates, so both are filled once construction ends. The in-memory
 * template list is kept in step with the files by the save, delete and set-current methods, and
 * the main settings record the current template by name. Read and write failures are logged, not
 * thrown.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.AvailableKeysConfig;
import ai.elvania.reinforcemc.reward.RewardTemplate;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class ConfigManager {
    /**
     * One shared pretty-printing Gson writes both config.json and the template files, so saved
     * files are indented multi-line JSON.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private final Path configDir;
    private final Path templatesDir;
    private final Path modelsDir;
    private final Path logsDir;
    
    /**
     * A new list is built on each load, and getRewardTemplates hands out this same object, so a
     * caller that kept the old list does not see a reload.
     */
    private List<RewardTemplate> rewardTemplates;
    private MainConfig mainConfig;
    
    public ConfigManager() {
        File gameDir = Minecraft.func_71410_x().field_71412_D;
        
        // Every folder sits under mods/reinforcemc in the absolute game folder; for a game folder
        // /game, templatesDir becomes /game/mods/reinforcemc/templates.
        this.configDir = Paths.get(gameDir.getAbsolutePath(), "mods", "reinforcemc");
        this.templatesDir = configDir.resolve("templates");
        this.modelsDir = configDir.resolve("models");
        this.logsDir = configDir.resolve("logs");
        
        // The folders must exist before loading, because a missing config.json or an empty
        // template set leads to a file being written into them.
        createDirectories();
        loadMainConfig();
        loadRewardTemplates();
    }
    
    private void createDirectories() {
        try {
            // createDirectories also makes missing parents and does nothing for a folder that
            // already exists; an IOException stops the remaining calls and is only logged.
            Files.createDirectories(configDir);
            Files.createDirectories(templatesDir);
            Files.createDirectories(modelsDir);
            Files.createDirectories(logsDir);
            
            ReinforceMC.LOGGER.info("Created ReinforceMC directories");
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to create directories", e);
        }
    }
    
    /**
     * Gson fills a MainConfig made through its no-argument constructor, so any key missing from
     * the file keeps its field-initializer default. A missing file gives all defaults, which are
     * written out at once.
     */
    public void loadMainConfig() {
        File configFile = configDir.resolve("config.json").toFile();
        
        if (configFile.exists()) {
            try (FileReader reader = new FileReader(configFile)) {
                mainConfig = GSON.fromJson(reader, MainConfig.class);
                // Gson returns null for an empty file instead of throwing, so the null is turned
                // into a parse error to reach the default branch.
                if (mainConfig == null) {
                    throw new JsonParseException("config.json is empty");
                }
                ReinforceMC.LOGGER.info("Loaded main config: " + mainConfig.exportToJson());
            } catch (IOException | JsonParseException e) {
                ReinforceMC.LOGGER.error("Failed to load main config", e);
                // On a read or parse error the defaults are used but not saved, so the unreadable
                // file on disk is left as it was.
                mainConfig = new MainConfig();
            }
        } else {
            mainConfig = new MainConfig();
            saveMainConfig();
        }
    }
    
    public void saveMainConfig() {
        File configFile = configDir.resolve("config.json").toFile();
        
        // Overwrites config.json whole with the current mainConfig; if the folder is missing, the
        // IOException is logged and nothing is written.
        try (FileWriter writer = new FileWriter(configFile)) {
            GSON.toJson(mainConfig, writer);
            ReinforceMC.LOGGER.info("Saved main config: " + mainConfig.exportToJson());
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to save main config", e);
        }
    }
    
    public void loadRewardTemplates() {
        // Each load starts from an empty list, so a reload drops any in-memory template that was
        // never saved. Only names ending in .json are read, subfolders are not searched, and
        // File.listFiles gives no order guarantee.
        rewardTemplates = new ArrayList<>();
        File templatesDir = this.templatesDir.toFile();
        
        if (templatesDir.exists() && templatesDir.isDirectory()) {
            File[] templateFiles = templatesDir.listFiles((dir, name) -> name.endsWith(".json"));
            
            if (templateFiles != null) {
                for (File templateFile : templateFiles) {
                    try (FileReader reader = new FileReader(templateFile)) {
                        RewardTemplate template = GSON.fromJson(reader, RewardTemplate.class);
                        if (template == null) {
                            throw new JsonParseException("template file is empty");
                        }
                        rewardTemplates.add(template);
                        ReinforceMC.LOGGER.info("Loaded reward template: " + template.getName());
                    } catch (IOException | JsonParseException e) {
                        // An unreadable or malformed file is skipped and the remaining files
                        // still load.
                        ReinforceMC.LOGGER.error("Failed to load template: " + templateFile.getName(), e);
                    }
                }
            }
        }
        
        // If no file parsed, whether the folder was empty or every file failed, a default template
        // is added and saved, so the list is never empty after a load.
        if (rewardTemplates.isEmpty()) {
            createDefaultTemplate();
        }
    }
    
    private void createDefaultTemplate() {
        RewardTemplate defaultTemplate = RewardTemplate.createDefault();
        rewardTemplates.add(defaultTemplate);
        saveRewardTemplate(defaultTemplate);
    }
    
    public void saveRewardTemplate(RewardTemplate template) {
        // The file name comes from the template's name, so two templates with one name share a
        // file and the later save wins. A template loaded from a file named otherwise is written
        // to a new file here.
        File templateFile = templatesDir.resolve(template.getName() + ".json").toFile();
        
        try (FileWriter writer = new FileWriter(templateFile)) {
            GSON.toJson(template, writer);
            ReinforceMC.LOGGER.info("Saved reward template: " + template.getName());
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to save template: " + template.getName(), e);
        }
    }
    
    public void deleteRewardTemplate(String templateName) {
        File templateFile = templatesDir.resolve(templateName + ".json").toFile();
        
        // The list is changed only when the file existed and was deleted; a template held only in
        // memory stays. Every list entry with that name is removed.
        if (templateFile.exists() && templateFile.delete()) {
            rewardTemplates.removeIf(template -> template.getName().equals(templateName));
            ReinforceMC.LOGGER.info("Deleted reward template: " + templateName);
        }
    }
    
    public Path getConfigDir() {
        return configDir;
    }
    
    public Path getTemplatesDir() {
        return templatesDir;
    }
    
    public Path getModelsDir() {
        return modelsDir;
    }
    
    public Path getLogsDir() {
        return logsDir;
    }
    
    public MainConfig getMainConfig() {
        return mainConfig;
    }
    
    public List<RewardTemplate> getRewardTemplates() {
        return rewardTemplates;
    }
    
    public RewardTemplate getCurrentRewardTemplate() {
        String currentTemplateName = mainConfig.getCurrentTemplate();
        
        // A match is looked up by the name stored in mainConfig. With templates "a" and "b" loaded
        // and current name "c", the first list entry is returned, and that depends on the
        // unordered file listing.
        for (RewardTemplate template : rewardTemplates) {
            if (template.getName().equals(currentTemplateName)) {
                return template;
            }
        }
        
        // Fall back to the first loaded template, or a fresh default
        if (!rewardTemplates.isEmpty()) {
            return rewardTemplates.get(0);
        }
        
        // Reached only if the list was emptied after loading; this default is neither added to the
        // list nor saved.
        return RewardTemplate.createDefault();
    }
    
    public void setCurrentRewardTemplate(RewardTemplate template) {
        // Update the template in the list
        boolean found = false;
        // The first entry with the same name is replaced, or the template is appended, then it
        // becomes current. Its file is written before config.json, so a failed settings save still
        // leaves the template on disk.
        for (int i = 0; i < rewardTemplates.size(); i++) {
            if (rewardTemplates.get(i).getName().equals(template.getName())) {
                rewardTemplates.set(i, template);
                found = true;
                break;
            }
        }
        
        if (!found) {
            rewardTemplates.add(template);
        }
        
        mainConfig.setCurrentTemplate(template.getName());
        saveRewardTemplate(template);
        saveMainConfig();
    }
    
    public void saveConfig() {
        saveMainConfig();
    }
    
    public void reloadRewardTemplates() {
        ReinforceMC.LOGGER.info("Reloading reward templates from disk...");
        // Only the templates are reread; mainConfig keeps its in-memory values.
        loadRewardTemplates();
    }
    
    public String getModelsDirectory() {
        return modelsDir.toString();
    }
    
    /**
     * Plain Gson-mapped settings: each field name is its JSON key in config.json, and the
     * initializers are the values used for a new file or a missing key.
     */
    public static class MainConfig {
        private String currentTemplate = "default";
        private String currentModel = "";
        private int inputType = 0;
        private boolean includePlayerStats = true;
        private int screenshotWidth = 192;
        private int screenshotHeight = 108;
        private boolean enableTraining = true;
        private int batchSize = 32;
        private float learningRate = 0.0003f;
        private int saveInterval = 1000;
        private int maxBufferSize = 10000;
        private boolean enableGPU = true;
        private int maxNearbyPlayers = 5;
        
        // Tracker settings
        private boolean mobTrackerEnabled = true;
        private boolean envTrackerEnabled = true;
        private boolean combatTrackerEnabled = true;
        private int maxTrackedMobs = 10;

        /**
         * A file holding "availableKeysConfig": null leaves this field null, and the getter below
         * then puts a fresh default in its place.
         */
        private AvailableKeysConfig availableKeysConfig = new AvailableKeysConfig();
        
        // Getters and setters
        public String getCurrentTemplate() { return currentTemplate; }
        public void setCurrentTemplate(String currentTemplate) { this.currentTemplate = currentTemplate; }
        
        public String getCurrentModel() { return currentModel; }
        public void setCurrentModel(String currentModel) { this.currentModel = currentModel; }
        
        public int getInputType() { return inputType; }
        public void setInputType(int inputType) { this.inputType = inputType; }
        
        public boolean isIncludePlayerStats() { return includePlayerStats; }
        public void setIncludePlayerStats(boolean includePlayerStats) { this.includePlayerStats = includePlayerStats; }
        
        public int getScreenshotWidth() { return screenshotWidth; }
        public void setScreenshotWidth(int screenshotWidth) { this.screenshotWidth = screenshotWidth; }

        public int getScreenshotHeight() { return screenshotHeight; }
        public void setScreenshotHeight(int screenshotHeight) { this.screenshotHeight = screenshotHeight; }

        public boolean isEnableTraining() { return enableTraining; }
        public void setEnableTraining(boolean enableTraining) { this.enableTraining = enableTraining; }
        
        public int getBatchSize() { return batchSize; }
        public void setBatchSize(int batchSize) { this.batchSize = batchSize; }
        
        public float getLearningRate() { return learningRate; }
        public void setLearningRate(float learningRate) { this.learningRate = learningRate; }
        
        public int getSaveInterval() { return saveInterval; }
        public void setSaveInterval(int saveInterval) { this.saveInterval = saveInterval; }
        
        public int getMaxBufferSize() { return maxBufferSize; }
        public void setMaxBufferSize(int maxBufferSize) { this.maxBufferSize = maxBufferSize; }
        
        public boolean isEnableGPU() { return enableGPU; }
        public void setEnableGPU(boolean enableGPU) { this.enableGPU = enableGPU; }
        
        public int getMaxNearbyPlayers() { return maxNearbyPlayers; }
        public void setMaxNearbyPlayers(int maxNearbyPlayers) { this.maxNearbyPlayers = maxNearbyPlayers; }
        
        // Available keys configuration getters/setters
        public AvailableKeysConfig getAvailableKeysConfig() { 
            // The setter can still store null; the next get replaces it again.
            if (availableKeysConfig == null) {
                availableKeysConfig = new AvailableKeysConfig();
            }
            return availableKeysConfig; 
        }
        
        public void setAvailableKeysConfig(AvailableKeysConfig availableKeysConfig) { 
            this.availableKeysConfig = availableKeysConfig; 
        }
        
        // Tracker getters/setters
        public boolean isMobTrackerEnabled() { return mobTrackerEnabled; }
        public void setMobTrackerEnabled(boolean mobTrackerEnabled) { this.mobTrackerEnabled = mobTrackerEnabled; }
        
        public boolean isEnvTrackerEnabled() { return envTrackerEnabled; }
        public void setEnvTrackerEnabled(boolean envTrackerEnabled) { this.envTrackerEnabled = envTrackerEnabled; }
        
        public boolean isCombatTrackerEnabled() { return combatTrackerEnabled; }
        public void setCombatTrackerEnabled(boolean combatTrackerEnabled) { this.combatTrackerEnabled = combatTrackerEnabled; }
        
        public int getMaxTrackedMobs() { return maxTrackedMobs; }
        public void setMaxTrackedMobs(int maxTrackedMobs) { this.maxTrackedMobs = maxTrackedMobs; }
        
        /**
         * Export config to a pretty-printed JSON string
         */
        public String exportToJson() {
            // Builds its own pretty-printing Gson, so the logged text has the same layout as
            // config.json.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            return gson.toJson(this);
        }
    }
}
