/*
 * Registers /openrouter, which has two forms. With an argument, it checks and stores an OpenRouter
 * API key in DeepSeekConfig and then tests the connection off the command thread. Without an
 * argument, it shows the stored key in masked form. Feedback goes back to the command source as
 * colored chat text, and failures are also logged.
 */
package ai.elvania.reinforcemc.commands;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.deepseek.DeepSeekAPIClient;
import ai.elvania.reinforcemc.deepseek.DeepSeekConfig;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.concurrent.CompletableFuture;

import net.minecraft.command.CommandSource;
import net.minecraft.command.Commands;
import net.minecraft.util.text.StringTextComponent;

public class OpenRouterCommand {
    
    public static void register(CommandDispatcher<CommandSource> dispatcher) {
        dispatcher.register(Commands.func_197057_a("openrouter")
                .then(Commands.func_197056_a("api_key", StringArgumentType.greedyString())
                        .executes(context -> {
                            String apiKey = StringArgumentType.getString(context, "api_key");
                            return setOpenRouterApiKey(context.getSource(), apiKey);
                        }))
                .executes(context -> {
                    return showCurrentApiKey(context.getSource());
                }));
    }
    
    private static int setOpenRouterApiKey(CommandSource source, String apiKey) {
        try {
            // Проверяем формат ключа
            if (apiKey.length() < 20) {
                source.func_197021_a(new StringTextComponent("§c[DeepSeek] API key too short. OpenRouter keys are typically longer."));
                return 0;
            }
            
            // Проверяем, что ключ начинается с sk-or- или sk-
            if (!apiKey.startsWith("sk-or-") && !apiKey.startsWith("sk-")) {
                source.func_197021_a(new StringTextComponent("§c[DeepSeek] Invalid API key format. OpenRouter keys usually start with 'sk-or-' or 'sk-'"));
                return 0;
            }
            
            // Сохраняем ключ
            DeepSeekConfig config = DeepSeekConfig.getInstance();
            // The key is saved before the connection test, so a failed test later does not undo
            // the save.
            config.setOpenRouterApiKey(apiKey);
            
            source.func_197030_a(new StringTextComponent("§e[DeepSeek] API key saved. Testing connection..."), false);
            
            // Тестируем соединение
            DeepSeekAPIClient apiClient = new DeepSeekAPIClient();
            // Runs the test on a background thread, so the command returns 1 right away and the
            // test result reaches the source in a later message.
            CompletableFuture.runAsync(() -> {
                try {
                    if (apiClient.testConnection()) {
                        source.func_197030_a(new StringTextComponent("§a[DeepSeek] ✅ API connection test successful!"), false);
                        ReinforceMC.LOGGER.info("OpenRouter API key validated successfully");
                    } else {
                        source.func_197021_a(new StringTextComponent("§c[DeepSeek] ❌ API connection test failed. Check your key and try again."));
                        ReinforceMC.LOGGER.warn("OpenRouter API connection test failed");
                    }
                } catch (Exception testError) {
                    source.func_197021_a(new StringTextComponent("§c[DeepSeek] ❌ API test error: " + testError.getMessage()));
                    ReinforceMC.LOGGER.error("OpenRouter API test error", testError);
                }
            });
            
            return 1;
        } catch (Exception e) {
            source.func_197021_a(new StringTextComponent("§c[DeepSeek] Failed to save OpenRouter API key: " + e.getMessage()));
            ReinforceMC.LOGGER.error("Failed to save OpenRouter API key", e);
            return 0;
        }
    }
    
    private static int showCurrentApiKey(CommandSource source) {
        DeepSeekConfig config = DeepSeekConfig.getInstance();
        String apiKey = config.getOpenRouterApiKey();
        
        // Assumes the config returns a non-null string; an empty string counts as no key.
        if (apiKey.isEmpty()) {
            source.func_197030_a(new StringTextComponent("§e[DeepSeek] No OpenRouter API key configured. Use: /openrouter <your_api_key>"), false);
        } else {
            // Keys longer than 8 characters show their first and last 4 characters, so a
            // 30-character key prints chars 0–3, "...", then chars 26–29; keys of 8 or fewer
            // characters show only "***".
            String maskedKey = apiKey.length() > 8 ? 
                apiKey.substring(0, 4) + "..." + apiKey.substring(apiKey.length() - 4) : "***";
            source.func_197030_a(new StringTextComponent("§a[DeepSeek] Current OpenRouter API key: " + maskedKey), false);
        }
        
        return 1;
    }
}
