/*
 * Starts the game, a local Bot API server registered with TOKEN and a local OpenRouter server
 * once, and before each test points the shared Telegram and DeepSeek configs at them by
 * reflection. ask starts the bot if it is not running, has the Bot API server deliver a user's
 * text from chat 42 and returns the bot's first answer. Each test thus reads how one message went
 * through the model and into the game. The bot lives in the shared TelegramManager, so a test that
 * stops it leaves ask to start it again, and tickUntil here runs only the game's queued tasks.
 */
package ai.elvania.reinforcemc.telegram;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.elvania.reinforcemc.deepseek.DeepSeekConfig;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.main.Main;
import net.minecraft.command.CommandSource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.openrouter.OpenRouterServer;
import stubs.telegram.TelegramBotApiServer;

/**
 * The Telegram bot as the DeepSeek + Baritone screen starts it, against local Bot API and OpenRouter
 * stand-ins; the test thread is the game thread.
 */
class TelegramBotTest {
    /**
     * Digits, a colon and letters; the unknown-token test swaps in another token of the same
     * shape.
     */
    private static final String TOKEN = "123456789:ABCdefGHIjklmnopQRS";
    private static final String KEY = "sk-or-v1-telegram-test";

    @TempDir
    static File gameDir;

    private static TelegramBotApiServer telegram;
    private static OpenRouterServer openRouter;
    /**
     * One instance for all tests, so whether the bot runs carries over between them.
     */
    private final TelegramManager manager = TelegramManager.getInstance();

    @BeforeAll
    static void startServers() throws Exception {
        Main.start(gameDir);
        telegram = new TelegramBotApiServer(0, "mybot", TOKEN).start();
        openRouter = OpenRouterServer.start(0, KEY);
    }

    @AfterAll
    static void stopServers() {
        // The bot is stopped before the servers so it is not left polling a closed server.
        if (TelegramManager.getInstance().isRunning()) {
            TelegramManager.getInstance().stopBot();
        }
        telegram.stop();
        openRouter.stop();
    }

    @BeforeEach
    void configure() throws Exception {
        TelegramConfig config = TelegramConfig.getInstance();
        config.setBotToken(TOKEN);
        config.setBotUsername("@mybot");
        // Both URLs are set before every test, since the unreachable-API test points the DeepSeek
        // one at a dead port and does not restore it.
        setBaseUrl(config, "http://127.0.0.1:" + telegram.getPort() + "/");
        DeepSeekConfig.getInstance().setOpenRouterApiKey(KEY);
        setBaseUrl(DeepSeekConfig.getInstance(), openRouter.getBaseUrl());
    }

    @Test
    void userMessageRunsAsBaritoneChatAndUserGetsAnswer() {
        String answer = ask("goto 10 64 10");
        assertTrue(player().sentMessages.contains("#goto 10 64 10"));
        // The Bot API server records each answer as "chat <id>: <text>"; this one holds the
        // model's code block and ends with the success line once the command has run.
        assertTrue(answer.startsWith("chat 42: ```\ngoto 10 64 10\n```") && answer.endsWith("✅ Команды выполнены"), answer);
    }

    @Test
    void tgtokenSavesTokenAndUsernameToFile() throws Exception {
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        // The token check rejects "bad" with 0.
        assertEquals(0, dispatcher.execute("tgtoken bad", new CommandSource()));
        // The username is given without "@" and saved with one.
        assertEquals(1, dispatcher.execute("tgtoken 987654321:XYZdefGHIjklmnop other_bot", new CommandSource()));

        File file = new File(Minecraft.func_71410_x().field_71412_D, "mods/reinforcemc/telegram_config.json");
        JsonObject saved = JsonParser.parseString(Files.readString(file.toPath())).getAsJsonObject();
        assertEquals("987654321:XYZdefGHIjklmnop", saved.get("botToken").getAsString());
        assertEquals("@other_bot", saved.get("botUsername").getAsString());
    }

    @Test
    void stopEndsPollingAndRestartAnswers() {
        ask("goto 2 64 2");
        manager.stopBot();
        // The stopped session's reader ends although its getUpdates is still waiting for a message.
        tickUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().endsWith("Telegram Connection")));
        // A fresh start after the stop still answers.
        assertTrue(ask("goto 3 64 3").endsWith("✅ Команды выполнены"));
    }

    @Test
    void unknownTokenFailsToStart() {
        stopBot();
        TelegramConfig.getInstance().setBotToken("111111111:UnknownTokenABCDEF");
        manager.startBot();
        // isRunning is false right after startBot, while the error reaches chat only once queued
        // tasks run.
        assertFalse(manager.isRunning());
        tickUntil(() -> player().shownMessages.stream().anyMatch(m -> m.contains("Ошибка запуска бота")));
    }

    @Test
    void unreachableModelApiIsAnsweredWithTheError() throws Exception {
        // The free port is released at the end of the block, so the DeepSeek URL points where
        // nothing listens.
        try (ServerSocket socket = new ServerSocket(0)) {
            setBaseUrl(DeepSeekConfig.getInstance(), "http://127.0.0.1:" + socket.getLocalPort() + "/api/v1");
        }
        String answer = ask("goto 1 64 1");
        assertTrue(answer.startsWith("chat 42: ❌ Ошибка DeepSeek API"), answer);
        // The failed request runs nothing in the game.
        assertFalse(player().sentMessages.contains("#goto 1 64 1"));
    }

    @Test
    void failingCommandChainIsReported() {
        String answer = ask("dance for me");
        // Text with no commands makes the chain fail, and the bot answers with the parser's
        // reason.
        assertTrue(answer.endsWith("❌ Команды не выполнены: Unknown command: No commands of the taught language in your message."), answer);
    }

    /** Starts the bot if needed, sends the user's text to the stand-in and returns what the bot answered. */
    private String ask(String text) {
        if (!manager.isRunning()) {
            manager.startBot();
        }
        assertTrue(manager.isRunning());
        // Clearing first makes get(0) the answer to this message, not to an earlier one.
        telegram.sent.clear();
        telegram.sendUserMessage(TOKEN, 42, text);
        tickUntil(() -> !telegram.sent.isEmpty());
        return telegram.sent.get(0);
    }

    private void stopBot() {
        if (manager.isRunning()) {
            manager.stopBot();
        }
    }

    private static ClientPlayerEntity player() {
        return Minecraft.func_71410_x().field_71439_g;
    }

    private static void tickUntil(BooleanSupplier done) {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            // Only runTasks, not Main.tick as in the DeepSeek tests: the queued work the bot hands
            // to the game thread.
            Minecraft.func_71410_x().runTasks();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** Both configs keep their API base URL as a file-only setting. */
    private static void setBaseUrl(Object config, String url) throws Exception {
        // getDeclaredField looks only at the instance's own class, which works because each config
        // class declares apiBaseUrl itself.
        java.lang.reflect.Field field = config.getClass().getDeclaredField("apiBaseUrl");
        field.setAccessible(true);
        field.set(config, url);
    }
}
