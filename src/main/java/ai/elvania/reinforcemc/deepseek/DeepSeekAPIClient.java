package ai.elvania.reinforcemc.deepseek;

import ai.elvania.reinforcemc.ReinforceMC;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.item.ItemStack;

/**
 * Talks to OpenRouter's chat-completions API with the key from DeepSeekConfig as a Bearer token.
 * The system prompt teaches the model the command language of DeepSeekCommandParser, so the reply
 * can be handed to parseAndExecute. Every call blocks, so callers run it off the game thread.
 */
public class DeepSeekAPIClient {
    private static final String SYSTEM_PROMPT = String.join("\n",
            "You control a Minecraft 1.16.5 player. Answer briefly in the user's language, then put the commands to run",
            "in one code block fenced with three backticks, one command per line, run top to bottom.",
            "A line that is not a command stops the chain. Commands:",
            "`goto x y z`, `goto <block>`, `goal x y z`, `mine <block>`, `follow <player>`, `tunnel`, `stop`, `cancel`,",
            "`forcecancel` - Baritone pathing; `#<command>` sends any other Baritone command, e.g. `#sel 1`",
            "`msg(\"text\")` - show text in the player's chat",
            "`exec(\"command\")` - run a game command without the slash, e.g. `exec(\"time set day\")`",
            "`wait(ms)` - pause for ms milliseconds",
            "`craft <item>` - craft one item at an open crafting table, e.g. `craft stick`",
            "`equip_armour()` - put on the best armour from the inventory",
            "`blockplace(<block>)` - place a block under the player",
            "`loadhotbar <1-9>` - load a saved creative hotbar",
            "`aura_on()` / `aura_off()` - resume / pause the combat AI",
            "Scripts that run when a condition holds go after the code block, at the very end of the reply:",
            "a line \"...on <condition>:\" and then its commands, one per line. Conditions: health < N, hunger < N,",
            "player within N (blocks).");

    private final DeepSeekConfig config;
    private final HttpClient httpClient;

    public DeepSeekAPIClient() {
        this.config = DeepSeekConfig.getInstance();
        this.httpClient = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    }

    /**
     * Asks OpenRouter about the key. True when it is accepted, false when it is refused; an
     * unreachable server throws.
     */
    public boolean testConnection() throws IOException {
        HttpResponse<String> response = send(newRequest("/auth/key").GET());
        ReinforceMC.LOGGER.info("OpenRouter key check: HTTP {}", response.statusCode());
        return response.statusCode() == 200;
    }

    /**
     * Sends the user's text with the system prompt (and the game state when the dynamic prompt is
     * on) and returns the model's reply, with its reasoning first when the model supports thinking
     * and the thought process is shown.
     */
    public String sendMessage(String userMessage) throws IOException {
        if (config.getOpenRouterApiKey().isEmpty()) {
            throw new IOException("OpenRouter API key is not configured: /openrouter <key>");
        }
        DeepSeekModel model = config.getSelectedModel();
        String modelId = model == DeepSeekModel.CUSTOM ? config.getCustomModelId() : model.getModelId();
        String systemPrompt = config.shouldUseDynamicPrompt() ? SYSTEM_PROMPT + "\n" + describeGameState() : SYSTEM_PROMPT;

        JsonArray messages = new JsonArray();
        messages.add(message("system", systemPrompt));
        messages.add(message("user", userMessage));
        JsonObject body = new JsonObject();
        body.addProperty("model", modelId);
        body.add("messages", messages);

        ReinforceMC.LOGGER.info("Sending message to {} via OpenRouter", modelId);
        HttpResponse<String> response = send(newRequest("/chat/completions")
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8)));
        if (response.statusCode() != 200) {
            throw new IOException("OpenRouter API error " + response.statusCode() + ": " + errorMessage(response.body()));
        }
        try {
            JsonObject reply = JsonParser.parseString(response.body()).getAsJsonObject()
                    .getAsJsonArray("choices").get(0).getAsJsonObject().getAsJsonObject("message");
            String content = reply.get("content").getAsString();
            JsonElement reasoning = reply.get("reasoning");
            if (model.supportsThinking() && config.isShowThoughtProcess() && reasoning != null && !reasoning.isJsonNull()
                    && !reasoning.getAsString().isEmpty()) {
                return "💭 Рассуждения:\n" + reasoning.getAsString() + "\n\n" + content;
            }
            return content;
        } catch (RuntimeException e) {
            throw new IOException("Invalid response from OpenRouter API: " + e.getMessage(), e);
        }
    }

    private HttpRequest.Builder newRequest(String path) {
        return HttpRequest.newBuilder(URI.create(config.getApiBaseUrl() + path))
                .timeout(Duration.ofSeconds(120))
                .header("Authorization", "Bearer " + config.getOpenRouterApiKey());
    }

    private HttpResponse<String> send(HttpRequest.Builder request) throws IOException {
        HttpRequest built = request.build();
        try {
            return httpClient.send(built, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IOException("OpenRouter API unreachable at " + built.uri() + ": " + e, e);
        } catch (InterruptedException e) {
            throw new IOException("OpenRouter API request interrupted", e);
        }
    }

    /**
     * OpenRouter reports errors as {"error":{"message":...}}; anything else is shown as it came.
     */
    private static String errorMessage(String body) {
        try {
            return JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("error").get("message").getAsString();
        } catch (RuntimeException e) {
            return body;
        }
    }

    private static JsonObject message(String role, String content) {
        JsonObject message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", content);
        return message;
    }

    /**
     * Position, health, hunger and the main inventory summed per item, e.g. "stick x4".
     */
    private static String describeGameState() {
        ClientPlayerEntity player = Minecraft.func_71410_x().field_71439_g;
        if (player == null) {
            return "Game state: not in a world.";
        }
        Map<String, Integer> items = new TreeMap<>();
        for (ItemStack stack : player.field_71071_by.field_70462_a) {
            if (!stack.func_190926_b()) {
                items.merge(stack.func_77973_b().getRegistryName().func_110623_a(), stack.func_190916_E(), Integer::sum);
            }
        }
        StringBuilder inventory = new StringBuilder();
        items.forEach((name, count) -> inventory.append(inventory.length() > 0 ? ", " : "").append(name).append(" x").append(count));
        return String.format(Locale.ROOT, "Game state: position %.1f %.1f %.1f, health %.1f/20, hunger %d/20, inventory: %s.",
                player.func_226277_ct_(), player.func_226278_cu_(), player.func_226281_cx_(), player.func_110143_aJ(),
                player.func_71024_bL().func_75116_a(), inventory.length() > 0 ? inventory : "empty");
    }
}
