// Stand-in for the OpenRouter API (stubs/): a local server on 127.0.0.1 that cannot reason, not OpenRouter.
package stubs.openrouter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST /api/v1/chat/completions and GET /api/v1/auth/key in OpenRouter's format for the
 * accepted keys (Bearer), 401 with an error JSON otherwise. The reply is worked out from
 * the request: the command words are the ones the system prompt shows in backticks, and the lines of
 * the user's message that start with one of them come back in a code block, "...on cond:" scripts after
 * it. Models whose id contains "r1" also get a reasoning field describing that split.
 * Usage: OpenRouterServer &lt;port&gt; &lt;key[,key...]&gt;
 */
public class OpenRouterServer {
    /**
     * Only these four model ids pass here, and any other id gets 400; OpenRouter accepts many more
     * models.
     */
    private static final List<String> MODELS = Arrays.asList("deepseek/deepseek-chat", "deepseek/deepseek-r1",
            "deepseek/deepseek-chat-v3-0324", "deepseek/deepseek-r1-0528");
    private static final Pattern TAUGHT = Pattern.compile("`(#|\\w+)[^`]*`");
    private static final Pattern FIRST_WORD = Pattern.compile("^(#|\\w+)");

    private final HttpServer server;
    private final Set<String> keys;
    private final AtomicInteger nextId = new AtomicInteger(1);
    /** The last chat-completions request body received. */
    public volatile JsonObject lastRequest;

    public OpenRouterServer(int port, String... keys) throws IOException {
        this.keys = new LinkedHashSet<>(Arrays.asList(keys));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "openrouter-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/api/v1/", this::handle);
    }

    /** Starts a server on the port (0 picks a free one) accepting these keys. */
    public static OpenRouterServer start(int port, String... keys) throws IOException {
        OpenRouterServer s = new OpenRouterServer(port, keys);
        s.server.start();
        System.out.println("[openrouter] API stand-in on " + s.getBaseUrl());
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/v1";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/api/v1".length());
        String method = ex.getRequestMethod();
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String key = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
            if (key == null || key.isEmpty()) {
                reply(ex, 401, error(401, "No auth credentials found"));
                return;
            }
            if (!keys.contains(key)) {
                System.out.println("[openrouter] refused key " + mask(key));
                reply(ex, 401, error(401, "User not found."));
                return;
            }
            if (path.equals("/auth/key") && method.equals("GET")) {
                // The key info holds only a masked label; OpenRouter's also reports usage and
                // limit.
                JsonObject data = new JsonObject();
                data.addProperty("label", mask(key));
                JsonObject body = new JsonObject();
                body.add("data", data);
                System.out.println("[openrouter] key " + mask(key) + " checked");
                reply(ex, 200, body);
            } else if (path.equals("/chat/completions") && method.equals("POST")) {
                JsonObject request = JsonParser.parseString(
                        new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                String model = request.has("model") ? request.get("model").getAsString() : "";
                if (!MODELS.contains(model)) {
                    reply(ex, 400, error(400, model + " is not a valid model ID"));
                    return;
                }
                // Fields such as stream or temperature are ignored, so a streaming request still
                // gets one plain JSON body instead of server-sent events.
                lastRequest = request;
                reply(ex, 200, complete(model, request.getAsJsonArray("messages")));
            } else {
                reply(ex, 404, error(404, "Not Found"));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, error(400, "Invalid request: " + e.getMessage()));
        }
    }

    /** Builds the completion from the messages: the last user message's command lines in a code block. */
    private JsonObject complete(String model, JsonArray messages) {
        StringBuilder system = new StringBuilder();
        String user = "";
        for (JsonElement element : messages) {
            JsonObject message = element.getAsJsonObject();
            String role = message.get("role").getAsString();
            if (role.equals("system")) {
                system.append(message.get("content").getAsString()).append('\n');
            } else if (role.equals("user")) {
                user = message.get("content").getAsString();
            }
        }
        Set<String> taught = new LinkedHashSet<>();
        Matcher taughtMatcher = TAUGHT.matcher(system);
        while (taughtMatcher.find()) {
            taught.add(taughtMatcher.group(1));
        }
        List<String> commands = new ArrayList<>();
        List<String> scripts = new ArrayList<>();
        List<String> target = commands;
        for (String raw : user.split("\\n")) {
            String line = raw.trim();
            if (line.startsWith("...on") && line.endsWith(":")) {
                target = scripts;
                scripts.add(line);
                continue;
            }
            Matcher word = FIRST_WORD.matcher(line);
            if (word.find() && taught.contains(word.group(1))) {
                target.add(line);
            }
        }
        // No model runs: with `give ...` in backticks in the system prompt, the message "hi\ngive
        // dirt 2" gives a code block holding just "give dirt 2".
        String content = commands.isEmpty() && scripts.isEmpty()
                ? "No commands of the taught language in your message."
                : (commands.isEmpty() ? "" : "```\n" + String.join("\n", commands) + "\n```\n")
                        + String.join("\n", scripts);
        String reasoning = "The system prompt teaches " + taught.size() + " command words; "
                + commands.size() + " of the " + user.split("\\n").length + " message lines are commands"
                + (scripts.isEmpty() ? "" : ", " + scripts.size() + " script lines follow them") + ".";
        System.out.println("[openrouter] " + model + ": " + commands.size() + " command(s), "
                + scripts.size() + " script line(s)");

        JsonObject message = new JsonObject();
        message.addProperty("role", "assistant");
        message.addProperty("content", content.trim());
        if (model.contains("r1")) {
            message.addProperty("reasoning", reasoning);
        }
        JsonObject choice = new JsonObject();
        choice.addProperty("index", 0);
        choice.add("message", message);
        choice.addProperty("finish_reason", "stop");
        JsonArray choices = new JsonArray();
        choices.add(choice);
        // The body has no usage block, which OpenRouter responses carry with token counts.
        JsonObject body = new JsonObject();
        body.addProperty("id", "gen-" + nextId.getAndIncrement());
        body.addProperty("object", "chat.completion");
        body.addProperty("created", System.currentTimeMillis() / 1000);
        body.addProperty("model", model);
        body.addProperty("provider", "stand-in");
        body.add("choices", choices);
        return body;
    }

    private static String mask(String key) {
        return key.length() > 8 ? key.substring(0, 6) + "..." + key.substring(key.length() - 3) : "***";
    }

    private static JsonObject error(int code, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        error.addProperty("code", code);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static void reply(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.out.println("Usage: OpenRouterServer <port> <key[,key...]>");
            return;
        }
        start(Integer.parseInt(args[0]), args[1].split(","));
    }
}
