/*
 * Registers /tgtoken, which sets or shows the Telegram bot token and optional username. It reaches
 * TelegramConfig only by reflection, through its getInstance method and named getters and setters.
 * A missing class or method therefore becomes a caught exception, reported to the source with a
 * return of 0, rather than a direct dependency. Setting parses the argument text, checks the
 * token's format, stores it, and adds an '@'-prefixed username when one is given; showing masks
 * the token.
 */
package ai.elvania.reinforcemc.commands;

import ai.elvania.reinforcemc.ReinforceMC;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;

public class TelegramTokenCommand {
    
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("tgtoken")
                .then(Commands.func_197056_a("token", StringArgumentType.greedyString())
                        .executes(context -> {
                            String token = StringArgumentType.getString(context, "token");
                            return setTelegramToken(context.getSource(), token);
                        }))
                .executes(context -> {
                    return showCurrentToken(context.getSource());
                }));
    }
    
    private static int setTelegramToken(CommandSource source, String input) {
        try {
            // Используем рефлексию для доступа к TelegramConfig
            Class<?> telegramConfigClass = Class.forName("ai.elvania.reinforcemc.telegram.TelegramConfig");
            Object config = telegramConfigClass.getMethod("getInstance").invoke(null);
            
            // Splits on runs of whitespace after trimming: the first word is the token, the
            // second, if present, is the username, and any further words are ignored.
            String[] parts = input.trim().split("\\s+");
            String token = parts[0];
            String username = parts.length > 1 ? parts[1] : "";
            
            // Проверяем формат токена
            if (!token.contains(":") || token.length() < 20) {
                source.func_197021_a(new StringTextComponent("§c[DeepSeek] Invalid token format. Expected format: 123456789:ABCdefGHIjklmnop-qrstuvwxyz"));
                return 0;
            }
            
            // Сохраняем токен
            config.getClass().getMethod("setBotToken", String.class).invoke(config, token);
            
            // Если указан username, сохраняем его тоже
            if (!username.isEmpty()) {
                // Normalizes the username so that "mybot" and "@mybot" are both stored as
                // "@mybot".
                if (!username.startsWith("@")) {
                    username = "@" + username;
                }
                config.getClass().getMethod("setBotUsername", String.class).invoke(config, username);
                
                source.func_197030_a(new StringTextComponent("§a[DeepSeek] Telegram bot token and username updated successfully!"), false);
            } else {
                source.func_197030_a(new StringTextComponent("§a[DeepSeek] Telegram bot token updated successfully! Use: /tgtoken <token> <username> to set username"), false);
            }
            
            ReinforceMC.LOGGER.info("Telegram bot token updated" + (username.isEmpty() ? "" : " with username"));
            return 1;
            
        } catch (Exception e) {
            source.func_197021_a(new StringTextComponent("§c[DeepSeek] Failed to save Telegram token: " + e.getMessage()));
            ReinforceMC.LOGGER.error("Failed to save Telegram token", e);
            return 0;
        }
    }
    
    private static int showCurrentToken(CommandSource source) {
        try {
            // Используем рефлексию для доступа к TelegramConfig
            Class<?> telegramConfigClass = Class.forName("ai.elvania.reinforcemc.telegram.TelegramConfig");
            Object config = telegramConfigClass.getMethod("getInstance").invoke(null);
            
            // Both getters' results are cast to String; a null result would throw at isEmpty below
            // and be caught as a configuration error.
            String token = (String) config.getClass().getMethod("getBotToken").invoke(config);
            String username = (String) config.getClass().getMethod("getBotUsername").invoke(config);
            
            if (token.isEmpty()) {
                source.func_197030_a(new StringTextComponent("§e[DeepSeek] No Telegram bot token configured. Use: /tgtoken <token> [username]"), false);
            } else {
                // Uses the same masking as the OpenRouter key: the first 4 and last 4 characters
                // for tokens longer than 8, otherwise "***".
                String maskedToken = token.length() > 8 ? 
                    token.substring(0, 4) + "..." + token.substring(token.length() - 4) : "***";
                String usernameInfo = username.isEmpty() ? " (no username set)" : " (" + username + ")";
                source.func_197030_a(new StringTextComponent("§a[DeepSeek] Current Telegram token: " + maskedToken + usernameInfo), false);
            }
            
            return 1;
        } catch (Exception e) {
            source.func_197021_a(new StringTextComponent("§c[DeepSeek] Telegram configuration not available: " + e.getMessage()));
            ReinforceMC.LOGGER.error("Failed to access Telegram configuration", e);
            return 0;
        }
    }
}
