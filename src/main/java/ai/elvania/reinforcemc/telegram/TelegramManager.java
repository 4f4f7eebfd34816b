/*
 * Starts and stops a single Telegram long-polling bot and reports each step both to the log and to
 * in-game chat. startBot checks isConfigured, builds a TelegramBotsApi by reflection, registers a
 * new TelegramBot with it and keeps the returned session. stopBot uses that session to end polling
 * and then clears the stored references. The isRunning flag is the guard both methods consult, and
 * getStatus combines it with the configuration check; all of this state lives on the one instance
 * handed out by getInstance.
 */
package ai.elvania.reinforcemc.telegram;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.deepseek.DeepSeekConfig;
import ai.elvania.reinforcemc.utils.ChatUtil;

public class TelegramManager {
    private static TelegramManager instance;
    private TelegramBot telegramBot;
    /**
     * Held as Object and used only through reflection; stopBot and a failed start both set it back
     * to null, so each fresh start builds a new TelegramBotsApi.
     */
    private Object botsApi;
    /**
     * Session returned by registerBot; stopBot reads its private readerThread field and calls its
     * stop method.
     */
    private Object botSession;
    /**
     * Set true only after registerBot returns without throwing, and back to false by stopBot or by
     * a failed start.
     */
    private boolean isRunning = false;

    private TelegramManager() {
        // Конструктор без инициализации Telegram API
    }

    public static TelegramManager getInstance() {
        // The first call creates the instance and every later call returns that same object, so
        // all callers share one bot state.
        if (instance == null) {
            instance = new TelegramManager();
        }
        return instance;
    }
    
    /**
     * Returns null before the first successful start and after stopBot or a failed start clears
     * the field.
     */
    public org.telegram.telegrambots.bots.TelegramLongPollingBot getTelegramBotInstance() {
        return telegramBot;
    }

    public void startBot() {
        if (isRunning) {
            ReinforceMC.LOGGER.warn("Telegram bot is already running");
            ChatUtil.sendMessage("§6[Telegram] §cБот уже запущен!");
            return;
        }

        TelegramConfig config = TelegramConfig.getInstance();

        // isConfigured also posts one chat line for each failed check, so the player sees why the
        // start was refused while the log gets only this generic error.
        if (!isConfigured()) {
            ReinforceMC.LOGGER.error("Telegram bot is not configured. Please check token, username, and API key.");
            return;
        }

        ChatUtil.sendMessage("§6[Telegram] §eИнициализация бота...");

        try {
            ReinforceMC.LOGGER.info("Starting Telegram bot initialization...");
            // isConfigured has already required more than 10 characters, so the min always picks
            // 10: a 46-character token is logged as its first 10 characters followed by ***.
            ReinforceMC.LOGGER.info("Bot token: " + config.getBotToken().substring(0, Math.min(10, config.getBotToken().length())) + "***");
            ReinforceMC.LOGGER.info("Bot username: " + config.getBotUsername());
            
            // Use reflection to create classes that may be relocated
            if (botsApi == null) {
                ReinforceMC.LOGGER.info("Initializing TelegramBotsApi...");
                // These lookups use only the original package names, and the session class is
                // passed as a Class to the TelegramBotsApi constructor.
                Class<?> telegramBotsApiClass = Class.forName("org.telegram.telegrambots.meta.TelegramBotsApi");
                Class<?> defaultBotSessionClass = Class.forName("org.telegram.telegrambots.updatesreceivers.DefaultBotSession");
                
                // Create TelegramBotsApi instance
                botsApi = telegramBotsApiClass.getConstructor(Class.class).newInstance(defaultBotSessionClass);
                ReinforceMC.LOGGER.info("TelegramBotsApi initialized successfully: " + botsApi.getClass().getName());
            }
            
            ReinforceMC.LOGGER.info("Creating TelegramBot instance...");
            telegramBot = new TelegramBot();
            
            // Register bot with reflection to handle shading
            ReinforceMC.LOGGER.info("Registering bot with Telegram API...");
            // getMethod matches parameter types exactly, so registerBot is found only if it is
            // declared with the LongPollingBot type this class was compiled against.
            java.lang.reflect.Method registerMethod = botsApi.getClass().getMethod("registerBot", org.telegram.telegrambots.meta.generics.LongPollingBot.class);
            // The session is kept so that stopBot can interrupt its reader and stop it.
            botSession = registerMethod.invoke(botsApi, telegramBot);
            
            isRunning = true;
            ReinforceMC.LOGGER.info("Telegram bot started successfully and connected to Telegram API");
            ChatUtil.sendMessage("§6[Telegram] §a✓ Бот успешно запущен и подключен к Telegram!");
            ChatUtil.sendMessage("§6[Telegram] §aТеперь вы можете писать боту: " + config.getBotUsername());
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to start Telegram bot", e);
            ChatUtil.sendMessage("§6[Telegram] §c✗ Ошибка запуска бота! " + e.getMessage());
            if (e.getCause() != null) {
                ReinforceMC.LOGGER.error("Cause: ", e.getCause());
            }
            
            // Log the exception thrown inside the reflective call
            if (e instanceof java.lang.reflect.InvocationTargetException) {
                // A reflective call wraps the real failure, so its target exception is logged and
                // shown in chat separately from the wrapper's own message.
                java.lang.reflect.InvocationTargetException ite = (java.lang.reflect.InvocationTargetException) e;
                Throwable targetEx = ite.getTargetException();
                if (targetEx != null) {
                    ReinforceMC.LOGGER.error("Target Exception: ", targetEx);
                    ChatUtil.sendMessage("§cПричина: " + targetEx.getMessage());
                }
            }
            
            // Reset state on failure
            isRunning = false;
            // Clearing the references lets the next startBot begin from scratch with a new bot and
            // a new TelegramBotsApi.
            telegramBot = null;
            botsApi = null;
        }
    }
    
    /**
     * Resolves the bot session class, preferring the shaded copy
     */
    private Class<?> getBaseBotSessionClass() throws ClassNotFoundException {
        // Only the failure of the second lookup reaches the caller as ClassNotFoundException; the
        // first failure just selects the fallback name.
        try {
            // Try to get the shaded version first
            return Class.forName("ai.elvania.reinforcemc.shade.telegram.telegrambots.updatesreceivers.DefaultBotSession");
        } catch (ClassNotFoundException e) {
            // If not found, use the standard one
            return Class.forName("org.telegram.telegrambots.updatesreceivers.DefaultBotSession");
        }
    }
    
    /**
     * Resolves the long polling bot class, preferring the shaded copy
     */
    private Class<?> getBaseBotClass() throws ClassNotFoundException {
        // Same shaded-then-original order as getBaseBotSessionClass.
        try {
            // Try to get the shaded version first
            return Class.forName("ai.elvania.reinforcemc.shade.telegram.telegrambots.bots.TelegramLongPollingBot");
        } catch (ClassNotFoundException e) {
            // If not found, use the standard one
            return Class.forName("org.telegram.telegrambots.bots.TelegramLongPollingBot");
        }
    }

    public void stopBot() {
        if (!isRunning) {
            ChatUtil.sendMessage("§6[Telegram] §cБот уже остановлен!");
            return;
        }

        try {
            ChatUtil.sendMessage("§6[Telegram] §eОстановка бота...");
            
            // Stop the polling session, then reset the internal state. The session's stop waits for
            // the lock its reader holds through a pending getUpdates (up to its 50 s timeout), and
            // meanwhile the session goes on polling and answering. So the reader is interrupted here
            // first, which closes its connection and ends that getUpdates, and the stop itself runs
            // off the calling thread.
            Object session = botSession;
            // readerThread is read by reflection. If the field cannot be found or read, the catch
            // below logs the error and none of the state is cleared, so isRunning stays true.
            java.lang.reflect.Field readerField = session.getClass().getDeclaredField("readerThread");
            readerField.setAccessible(true);
            ((Thread) readerField.get(session)).interrupt();
            // stop runs on its own thread, so stopBot returns without waiting for it; errors there
            // are only logged and do not affect the state cleared below.
            new Thread(() -> {
                try {
                    session.getClass().getMethod("stop").invoke(session);
                } catch (Exception e) {
                    ReinforceMC.LOGGER.error("Error stopping Telegram bot session", e);
                }
            }, "Telegram bot stop").start();
            botSession = null;
            
            if (telegramBot != null) {
                // Clear the bot reference
                telegramBot = null;
            }
            
            botsApi = null;
            isRunning = false;
            ReinforceMC.LOGGER.info("Telegram bot stopped");
            ChatUtil.sendMessage("§6[Telegram] §a✓ Бот успешно остановлен");
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error stopping Telegram bot", e);
            ChatUtil.sendMessage("§6[Telegram] §cОшибка при остановке бота: " + e.getMessage());
        }
    }

    public boolean isRunning() {
        return isRunning;
    }

    public boolean isConfigured() {
        TelegramConfig config = TelegramConfig.getInstance();
        DeepSeekConfig deepSeekConfig = DeepSeekConfig.getInstance();

        // Only the length test decides here: a 10-character token fails and an 11-character one
        // passes.
        boolean tokenValid = !config.getBotToken().isEmpty() && 
               config.getBotToken().length() > 10;
        boolean usernameValid = !config.getBotUsername().isEmpty() &&
               config.getBotUsername().startsWith("@");
        // The OpenRouter key is read from DeepSeekConfig, so an empty key there blocks startBot
        // even when the token and username are valid.
        boolean apiKeyValid = !deepSeekConfig.getOpenRouterApiKey().isEmpty();

        ReinforceMC.LOGGER.debug("Configuration check - Token valid: {}, Username valid: {}, API key valid: {}", 
            tokenValid, usernameValid, apiKeyValid);
            
        // Report specific issues in chat
        if (!tokenValid) {
            ChatUtil.sendMessage("§6[Telegram] §cТокен бота некорректен или отсутствует");
        }
        if (!usernameValid) {
            ChatUtil.sendMessage("§6[Telegram] §cUsername бота некорректен (должен начинаться с @)");
        }
        if (!apiKeyValid) {
            ChatUtil.sendMessage("§6[Telegram] §cOpenRouter API ключ не настроен");
        }
            
        return tokenValid && usernameValid && apiKeyValid;
    }

    public String getStatus() {
        // Configuration is checked first, so a running bot whose settings later fail the check
        // reports as not configured; each call also posts the chat warnings from isConfigured.
        if (!isConfigured()) {
            return "Не настроен";
        }

        if (isRunning) {
            return "Работает";
        } else {
            return "Остановлен";
        }
    }
}
