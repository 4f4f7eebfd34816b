package ai.elvania.reinforcemc.deepseek;

import ai.elvania.reinforcemc.ReinforceMC;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import net.minecraft.client.Minecraft;

/**
 * OpenRouter and DeepSeek settings, kept in mods/reinforcemc/deepseek_config.json under the game
 * directory. The file is read on the first getInstance, and every setter writes it back, since the
 * screen that changes these values has no Save button. apiBaseUrl is edited only in the file, for
 * example to point at a local server.
 */
public class DeepSeekConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static DeepSeekConfig instance;

    private String openRouterApiKey = "";
    private DeepSeekModel selectedModel = DeepSeekModel.DEEPSEEK_V3;
    private boolean showThoughtProcess = false;
    private String customModelId = "";
    private boolean useDynamicPrompt = false;
    private String apiBaseUrl = "https://openrouter.ai/api/v1";

    public static synchronized DeepSeekConfig getInstance() {
        if (instance == null) {
            File file = getConfigFile();
            if (file.exists()) {
                try (FileReader reader = new FileReader(file)) {
                    instance = GSON.fromJson(reader, DeepSeekConfig.class);
                } catch (IOException | RuntimeException e) {
                    ReinforceMC.LOGGER.error("Failed to load DeepSeek config", e);
                }
            }
            if (instance == null) {
                instance = new DeepSeekConfig();
                instance.save();
            }
        }
        return instance;
    }

    private static File getConfigFile() {
        return new File(Minecraft.func_71410_x().field_71412_D, "mods/reinforcemc/deepseek_config.json");
    }

    private synchronized void save() {
        File file = getConfigFile();
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to save DeepSeek config", e);
        }
    }

    public String getOpenRouterApiKey() {
        return openRouterApiKey != null ? openRouterApiKey : "";
    }

    public void setOpenRouterApiKey(String apiKey) {
        this.openRouterApiKey = apiKey != null ? apiKey : "";
        save();
    }

    public DeepSeekModel getSelectedModel() { return selectedModel; }

    public void setSelectedModel(DeepSeekModel model) {
        this.selectedModel = model;
        save();
    }

    public boolean isShowThoughtProcess() { return showThoughtProcess; }

    public void setShowThoughtProcess(boolean show) {
        this.showThoughtProcess = show;
        save();
    }

    public String getCustomModelId() { return customModelId; }

    public void setCustomModelId(String modelId) {
        this.customModelId = modelId;
        save();
    }

    public boolean shouldUseDynamicPrompt() { return useDynamicPrompt; }

    public void setUseDynamicPrompt(boolean use) {
        this.useDynamicPrompt = use;
        save();
    }

    public String getApiBaseUrl() { return apiBaseUrl; }
}
