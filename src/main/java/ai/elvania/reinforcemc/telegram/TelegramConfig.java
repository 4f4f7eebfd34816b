package ai.elvania.reinforcemc.telegram;

import ai.elvania.reinforcemc.ReinforceMC;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.client.Minecraft;

/**
 * Telegram bot settings, stored by Gson in telegram_config.json in the mod's config folder
 * (game dir/mods/reinforcemc). Every setter saves at once. apiBaseUrl is the Bot API server the
 * bot talks to; a run can point it at a local server by editing the file.
 */
public class TelegramConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String CONFIG_FILE = "telegram_config.json";
    private static TelegramConfig instance;

    private String botToken = "";
    private String botUsername = "";
    private String currentServerIp = "";
    private String apiBaseUrl = "https://api.telegram.org/";

    private TelegramConfig() {
    }

    /**
     * Loaded from the file on first call; a missing or unreadable file gives the defaults, written
     * back so there is a file to edit.
     */
    public static synchronized TelegramConfig getInstance() {
        if (instance == null) {
            Path configPath = getConfigPath();
            if (Files.exists(configPath)) {
                try (FileReader reader = new FileReader(configPath.toFile())) {
                    instance = GSON.fromJson(reader, TelegramConfig.class);
                } catch (IOException e) {
                    ReinforceMC.LOGGER.error("Failed to load Telegram config", e);
                }
            }
            if (instance == null) {
                instance = new TelegramConfig();
                instance.save();
            }
        }
        return instance;
    }

    private void save() {
        Path configPath = getConfigPath();
        try {
            Files.createDirectories(configPath.getParent());
            try (FileWriter writer = new FileWriter(configPath.toFile())) {
                GSON.toJson(this, writer);
            }
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to save Telegram config", e);
        }
    }

    private static Path getConfigPath() {
        return Paths.get(Minecraft.func_71410_x().field_71412_D.getAbsolutePath(), "mods", "reinforcemc", CONFIG_FILE);
    }

    public String getBotToken() {
        return botToken == null ? "" : botToken;
    }

    public void setBotToken(String botToken) {
        this.botToken = botToken;
        save();
    }

    public String getBotUsername() {
        return botUsername == null ? "" : botUsername;
    }

    public void setBotUsername(String botUsername) {
        this.botUsername = botUsername;
        save();
    }

    public void setCurrentServerIp(String currentServerIp) {
        this.currentServerIp = currentServerIp;
        save();
    }

    public String getApiBaseUrl() {
        return apiBaseUrl;
    }
}
