/*
 * Gives the rest of the mod reflective access to the Telegram manager and config, after first
 * checking that the Telegram Bot API classes can be loaded. The check tries the relocated package
 * names first and then the original ones, and keeps its result in static flags shared by every
 * instance. Each public method fetches the manager or config lazily through a reflective
 * getInstance call and invokes one method by name. On any failure it logs the error and returns
 * false, an empty string or nothing. recheckAvailability clears the cached objects and runs the
 * check again.
 */
package ai.elvania.reinforcemc.telegram;

import ai.elvania.reinforcemc.ReinforceMC;

public class TelegramWrapper {
    private static TelegramWrapper instance;
    /**
     * Static, so the result outlives any instance; every getter reads it before touching the
     * Telegram classes.
     */
    private static boolean telegramAvailable = false;
    /**
     * Set in the finally block whatever the outcome, so a failed check is not retried until
     * recheckAvailability.
     */
    private static boolean checkedAvailability = false;
    
    /**
     * Cached results of the reflective getInstance calls. A failed lookup is not cached, so it is
     * retried on the next call.
     */
    private Object telegramManager;
    private Object telegramConfig;
    
    private TelegramWrapper() {
        // Initialize - try to detect if Telegram API is available
        checkTelegramAvailability();
    }
    
    public static TelegramWrapper getInstance() {
        if (instance == null) {
            instance = new TelegramWrapper();
        }
        return instance;
    }
    
    private void checkTelegramAvailability() {
        if (checkedAvailability) {
            return;
        }
        
        // All three classes must load from the same package family: if the relocated
        // TelegramBotsApi is found but a later relocated class is missing, the whole check falls
        // back to the original names.
        try {
            ReinforceMC.LOGGER.info("Checking Telegram API availability...");
            
            // First try the known relocated package
            Class.forName("ai.elvania.reinforcemc.shade.telegram.telegrambots.meta.TelegramBotsApi");
            ReinforceMC.LOGGER.info("✓ TelegramBotsApi class found (relocated)");
            
            // Check for the essential bot class
            Class.forName("ai.elvania.reinforcemc.shade.telegram.telegrambots.bots.TelegramLongPollingBot");
            ReinforceMC.LOGGER.info("✓ TelegramLongPollingBot class found (relocated)");
            
            // Check for session class (needed for TelegramBotsApi)
            Class.forName("ai.elvania.reinforcemc.shade.telegram.telegrambots.updatesreceivers.DefaultBotSession");
            ReinforceMC.LOGGER.info("✓ DefaultBotSession class found (relocated)");
            
            telegramAvailable = true;
            ReinforceMC.LOGGER.info("✓ Telegram API dependencies are fully available (using relocated packages)");
        } catch (ClassNotFoundException e) {
            // If not found in relocated path, try original path
            try {
                ReinforceMC.LOGGER.info("Relocated packages not found, trying original packages...");
                
                // Try to check if the main class exists in the original path
                Class.forName("org.telegram.telegrambots.meta.TelegramBotsApi");
                ReinforceMC.LOGGER.info("✓ TelegramBotsApi class found (original)");
                
                // Check for the essential bot class
                Class.forName("org.telegram.telegrambots.bots.TelegramLongPollingBot");
                ReinforceMC.LOGGER.info("✓ TelegramLongPollingBot class found (original)");
                
                // Check for session class (needed for TelegramBotsApi)
                Class.forName("org.telegram.telegrambots.updatesreceivers.DefaultBotSession");
                ReinforceMC.LOGGER.info("✓ DefaultBotSession class found (original)");
                
                telegramAvailable = true;
                ReinforceMC.LOGGER.info("✓ Telegram API dependencies are fully available (using original packages)");
            } catch (ClassNotFoundException e2) {
                // Reached only when both the relocated and the original lookups fail.
                telegramAvailable = false;
                ReinforceMC.LOGGER.error("✗ Telegram API dependencies not found - missing class: " + e2.getMessage());
                ReinforceMC.LOGGER.error("Telegram functionality will be disabled. Please ensure Telegram Bot API is included in dependencies.");
                
                // Print classpath for debugging
                ReinforceMC.LOGGER.info("Current classpath includes:");
                // Logs only the entries whose lower-cased path contains telegram or shadow, as a
                // hint at which jars were loaded.
                String classpath = System.getProperty("java.class.path");
                String[] classpathEntries = classpath.split(System.getProperty("path.separator"));
                for (String entry : classpathEntries) {
                    if (entry.toLowerCase().contains("telegram") || entry.toLowerCase().contains("shadow")) {
                        ReinforceMC.LOGGER.info("  Found relevant entry: " + entry);
                    }
                }
            }
        } catch (Exception e) {
            // Catches exceptions other than ClassNotFoundException from the relocated lookups;
            // these disable Telegram without trying the original names.
            telegramAvailable = false;
            ReinforceMC.LOGGER.error("Unexpected error checking Telegram availability", e);
        } finally {
            checkedAvailability = true;
        }
    }
    
    public boolean isAvailable() {
        return telegramAvailable;
    }
    
    // Clears cached instances and checks availability again
    public void recheckAvailability() {
        // Resetting checkedAvailability is what lets the check run again instead of returning at
        // once.
        checkedAvailability = false;
        // Clearing the caches makes the getters resolve getInstance again; the shown
        // TelegramManager.getInstance returns its existing singleton, so the manager object stays
        // the same.
        telegramManager = null;
        telegramConfig = null;
        checkTelegramAvailability();
    }
    
    public Object getTelegramManager() {
        if (!telegramAvailable) {
            return null;
        }
        
        if (telegramManager == null) {
            try {
                // Loading TelegramManager by name keeps this class from linking to it directly, so
                // this path loads it only after the availability check has passed.
                Class<?> telegramManagerClass = Class.forName("ai.elvania.reinforcemc.telegram.TelegramManager");
                // getInstance is static, so invoke takes null as its target.
                telegramManager = telegramManagerClass.getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to get TelegramManager instance", e);
                return null;
            }
        }
        
        return telegramManager;
    }
    
    public Object getTelegramConfig() {
        if (!telegramAvailable) {
            return null;
        }
        
        if (telegramConfig == null) {
            try {
                Class<?> telegramConfigClass = Class.forName("ai.elvania.reinforcemc.telegram.TelegramConfig");
                telegramConfig = telegramConfigClass.getMethod("getInstance").invoke(null);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Failed to get TelegramConfig instance", e);
                return null;
            }
        }
        
        return telegramConfig;
    }
    
    public boolean isRunning() {
        Object manager = getTelegramManager();
        if (manager == null) {
            return false;
        }
        
        try {
            // The boolean result comes back boxed and the cast unboxes it; any exception thrown
            // inside the call arrives wrapped and lands in the catch.
            return (Boolean) manager.getClass().getMethod("isRunning").invoke(manager);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to check if telegram is running", e);
            return false;
        }
    }
    
    public boolean isConfigured() {
        Object manager = getTelegramManager();
        if (manager == null) {
            return false;
        }
        
        try {
            return (Boolean) manager.getClass().getMethod("isConfigured").invoke(manager);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to check if telegram is configured", e);
            return false;
        }
    }
    
    public void startBot() {
        Object manager = getTelegramManager();
        if (manager == null) {
            return;
        }
        
        try {
            // TelegramManager.startBot catches its own errors and reports them in chat, so this
            // catch mostly sees failures of the reflective lookup itself.
            manager.getClass().getMethod("startBot").invoke(manager);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to start telegram bot", e);
        }
    }
    
    public void stopBot() {
        Object manager = getTelegramManager();
        if (manager == null) {
            return;
        }
        
        try {
            // Same pattern as startBot: when the manager is missing, this is a silent no-op.
            manager.getClass().getMethod("stopBot").invoke(manager);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to stop telegram bot", e);
        }
    }
    
    public String getBotToken() {
        Object config = getTelegramConfig();
        if (config == null) {
            // An empty string is returned both when the API is unavailable and when the read
            // fails, so callers cannot tell either case apart from an unset token.
            return "";
        }
        
        try {
            return (String) config.getClass().getMethod("getBotToken").invoke(config);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to get bot token", e);
            return "";
        }
    }
    
    public String getBotUsername() {
        Object config = getTelegramConfig();
        if (config == null) {
            return "";
        }
        
        try {
            return (String) config.getClass().getMethod("getBotUsername").invoke(config);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to get bot username", e);
            return "";
        }
    }
    
    public void setBotToken(String token) {
        Object config = getTelegramConfig();
        if (config == null) {
            return;
        }
        
        try {
            // getMethod needs the exact String parameter type, and the token is passed to the
            // config setter unchanged.
            config.getClass().getMethod("setBotToken", String.class).invoke(config, token);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set bot token", e);
        }
    }
    
    public void setBotUsername(String username) {
        Object config = getTelegramConfig();
        if (config == null) {
            return;
        }
        
        try {
            config.getClass().getMethod("setBotUsername", String.class).invoke(config, username);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set bot username", e);
        }
    }
    
    public void setCurrentServerIp(String serverIp) {
        Object config = getTelegramConfig();
        if (config == null) {
            return;
        }
        
        try {
            // Like the other setters, this does nothing when Telegram is unavailable and only logs
            // a failure of the reflective call.
            config.getClass().getMethod("setCurrentServerIp", String.class).invoke(config, serverIp);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to set current server IP", e);
        }
    }
}
