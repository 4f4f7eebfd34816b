package ai.elvania.reinforcemc.telegram;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.deepseek.DeepSeekAPIClient;
import ai.elvania.reinforcemc.deepseek.DeepSeekCommandParser;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;

import org.telegram.telegrambots.bots.DefaultBotOptions;
import org.telegram.telegrambots.bots.TelegramLongPollingBot;
import org.telegram.telegrambots.meta.api.methods.send.SendMessage;
import org.telegram.telegrambots.meta.api.objects.Update;
import org.telegram.telegrambots.meta.exceptions.TelegramApiException;

/**
 * Long-polling bot with the token, username and Bot API base URL from TelegramConfig. A user's
 * text goes to the model, the reply runs through DeepSeekCommandParser on the game thread, and the
 * user gets the reply and whether its commands ran.
 */
public class TelegramBot extends TelegramLongPollingBot {
    /** Created on the game thread with the first message and reused, since each parser owns a scheduler thread. */
    private DeepSeekCommandParser commandParser;

    public TelegramBot() {
        super(createOptions(), TelegramConfig.getInstance().getBotToken());
    }

    private static DefaultBotOptions createOptions() {
        DefaultBotOptions options = new DefaultBotOptions();
        options.setBaseUrl(TelegramConfig.getInstance().getApiBaseUrl() + "bot");
        return options;
    }

    @Override
    public String getBotUsername() {
        return TelegramConfig.getInstance().getBotUsername();
    }

    /**
     * Runs on the library's update thread, which the model call blocks; polling goes on meanwhile.
     * The answer is sent once the command chain has finished or failed.
     */
    @Override
    public void onUpdateReceived(Update update) {
        if (!update.hasMessage() || !update.getMessage().hasText()) {
            return;
        }
        String chatId = update.getMessage().getChatId().toString();
        String text = update.getMessage().getText();
        ReinforceMC.LOGGER.info("Telegram message from chat {}: {}", chatId, text);

        String reply;
        try {
            reply = new DeepSeekAPIClient().sendMessage(text);
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("DeepSeek request for Telegram message failed", e);
            sendText(chatId, "❌ Ошибка DeepSeek API: " + e.getMessage());
            return;
        }

        Minecraft.func_71410_x().execute(() -> {
            CompletableFuture<Boolean> result;
            try {
                if (commandParser == null) {
                    commandParser = new DeepSeekCommandParser();
                }
                result = commandParser.parseAndExecute(reply);
            } catch (Exception e) {
                result = CompletableFuture.failedFuture(e);
            }
            result.whenComplete((success, error) -> {
                if (error != null) {
                    ReinforceMC.LOGGER.error("Command chain from Telegram failed", error);
                }
                String status = error != null ? "❌ Команды не выполнены: " + (error.getCause() != null ? error.getCause().getMessage() : error.getMessage())
                        : Boolean.TRUE.equals(success) ? "✅ Команды выполнены" : "❌ Команды не выполнены";
                sendText(chatId, reply + "\n\n" + status);
            });
        });
    }

    private void sendText(String chatId, String text) {
        try {
            execute(new SendMessage(chatId, text));
        } catch (TelegramApiException e) {
            ReinforceMC.LOGGER.error("Failed to send Telegram message", e);
        }
    }
}
