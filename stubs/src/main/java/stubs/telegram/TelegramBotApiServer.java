// Stand-in for the Telegram Bot API (stubs/): a local long-polling server on 127.0.0.1, not Telegram.
package stubs.telegram;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves /bot&lt;token&gt;/&lt;method&gt; for the methods a long-polling bot uses (deleteWebhook, getUpdates
 * with offset/limit/timeout, sendMessage), one update queue per accepted token.
 * POST /test/sendUserMessage?text=..&amp;chat_id=..[&amp;token=..] queues a user's message for a bot.
 * Usage: TelegramBotApiServer &lt;port&gt; &lt;token[,token...]&gt; [bot username]
 */
public class TelegramBotApiServer {
    private final HttpServer server;
    private final String username;
    private final Map<String, List<JsonObject>> queues = new LinkedHashMap<>();
    private final Map<String, Integer> polls = new ConcurrentHashMap<>();
    private final AtomicInteger nextUpdateId = new AtomicInteger(1);
    private final AtomicInteger nextMessageId = new AtomicInteger(1);
    /** What bots sent, as "chat &lt;id&gt;: &lt;text&gt;". */
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public TelegramBotApiServer(int port, String username, String... tokens) throws IOException {
        this.username = username.startsWith("@") ? username.substring(1) : username;
        for (String token : tokens) {
            queues.put(token, new ArrayList<>());
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "telegram-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public TelegramBotApiServer start() {
        server.start();
        System.out.println("[telegram] Bot API stand-in on http://127.0.0.1:" + getPort() + "/ (bot @" + username + ")");
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** Queues a user's text message for the bot with this token (the first token when null); returns the update. */
    public JsonObject sendUserMessage(String token, long chatId, String text) {
        List<JsonObject> queue = queues.get(token == null ? queues.keySet().iterator().next() : token);
        if (queue == null) {
            return null;
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", chatId);
        user.addProperty("is_bot", false);
        user.addProperty("first_name", "User" + chatId);
        JsonObject chat = new JsonObject();
        chat.addProperty("id", chatId);
        chat.addProperty("type", "private");
        JsonObject update = new JsonObject();
        synchronized (queue) {
            JsonObject message = message(chat, user, text);
            update.addProperty("update_id", nextUpdateId.getAndIncrement());
            update.add("message", message);
            queue.add(update);
            queue.notifyAll();
        }
        System.out.println("[telegram] user " + chatId + " -> bot: " + text);
        return update;
    }

    private JsonObject message(JsonObject chat, JsonObject from, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message_id", nextMessageId.getAndIncrement());
        message.addProperty("date", System.currentTimeMillis() / 1000);
        message.add("chat", chat);
        message.add("from", from);
        message.addProperty("text", text);
        return message;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            JsonObject params = params(ex);
            String[] path = ex.getRequestURI().getPath().split("/");
            if (path.length == 3 && path[1].equals("test") && path[2].equals("sendUserMessage")) {
                if (!params.has("text") || !params.has("chat_id")) {
                    reply(ex, 400, error(400, "Bad Request: text and chat_id are required"));
                    return;
                }
                JsonObject update = sendUserMessage(params.has("token") ? params.get("token").getAsString() : null,
                        params.get("chat_id").getAsLong(), params.get("text").getAsString());
                reply(ex, update == null ? 401 : 200, update == null ? error(401, "Unauthorized") : ok(update));
                return;
            }
            if (path.length != 3 || !path[1].startsWith("bot")) {
                reply(ex, 404, error(404, "Not Found"));
                return;
            }
            String token = path[1].substring(3);
            if (!queues.containsKey(token)) {
                reply(ex, 401, error(401, "Unauthorized"));
                return;
            }
            switch (path[2].toLowerCase()) { // method names are case-insensitive
                case "deletewebhook":
                    // Always answers true and ignores drop_pending_updates, which on Telegram
                    // clears the pending updates.
                    reply(ex, 200, ok(new Gson().toJsonTree(true)));
                    break;
                case "getupdates": {
                    JsonArray updates = getUpdates(token, params);
                    reply(ex, updates == null ? 409 : 200, updates == null ? error(409,
                            "Conflict: terminated by other getUpdates request; make sure that only one bot instance is running") : ok(updates));
                    break;
                }
                case "sendmessage": {
                    if (!params.has("chat_id")) {
                        reply(ex, 400, error(400, "Bad Request: chat not found"));
                        break;
                    }
                    String text = params.has("text") ? params.get("text").getAsString() : "";
                    if (text.isEmpty()) {
                        reply(ex, 400, error(400, "Bad Request: message text is empty"));
                        break;
                    }
                    // Any chat_id is accepted, even one that never wrote to the bot, and
                    // parse_mode and other options are ignored; Telegram also limits text to 4096
                    // characters, which is not checked here.
                    long chatId = params.get("chat_id").getAsLong();
                    JsonObject chat = new JsonObject();
                    chat.addProperty("id", chatId);
                    chat.addProperty("type", "private");
                    JsonObject bot = new JsonObject();
                    bot.addProperty("id", botId(token));
                    bot.addProperty("is_bot", true);
                    bot.addProperty("first_name", username);
                    sent.add("chat " + chatId + ": " + text);
                    System.out.println("[telegram] bot -> chat " + chatId + ": " + text);
                    reply(ex, 200, ok(message(chat, bot, text)));
                    break;
                }
                default:
                    reply(ex, 404, error(404, "Not Found: method not found"));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, error(400, "Bad Request: " + e.getMessage()));
        }
    }

    /**
     * Confirms updates below offset, then returns the rest (up to limit), waiting up to timeout seconds
     * for one. A newer getUpdates for the same token ends a waiting one with null (409 Conflict).
     */
    private JsonArray getUpdates(String token, JsonObject params) {
        long offset = params.has("offset") ? params.get("offset").getAsLong() : 0;
        int limit = params.has("limit") ? Math.max(1, Math.min(100, params.get("limit").getAsInt())) : 100;
        long timeout = params.has("timeout") ? params.get("timeout").getAsLong() : 0;
        System.out.println("[telegram] getUpdates (offset " + offset + ", timeout " + timeout + "s)");
        List<JsonObject> queue = queues.get(token);
        long deadline = System.currentTimeMillis() + timeout * 1000;
        JsonArray result = new JsonArray();
        synchronized (queue) {
            int poll = polls.merge(token, 1, Integer::sum);
            queue.notifyAll();
            // A negative offset removes nothing, so every queued update comes back, whereas
            // Telegram counts a negative offset back from the end of the queue.
            queue.removeIf(u -> u.get("update_id").getAsLong() < offset);
            while (queue.isEmpty() && System.currentTimeMillis() < deadline && polls.get(token) == poll) {
                try {
                    queue.wait(Math.max(1, deadline - System.currentTimeMillis()));
                } catch (InterruptedException e) {
                    break;
                }
            }
            if (polls.get(token) != poll) {
                return null;
            }
            queue.stream().limit(limit).forEach(result::add);
        }
        return result;
    }

    /** A bot's id is the number before the colon of its token. */
    private static long botId(String token) {
        return token.matches("\\d{1,18}:.*") ? Long.parseLong(token.split(":")[0]) : 1;
    }

    /** Query string plus a JSON or form body, as the real API accepts both. */
    private static JsonObject params(HttpExchange ex) throws IOException {
        JsonObject params = new JsonObject();
        addForm(params, ex.getRequestURI().getRawQuery());
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        // Only JSON and urlencoded bodies are read; a multipart/form-data body, which the Bot API
        // also accepts, is split as if it were urlencoded.
        if (body.startsWith("{")) {
            JsonParser.parseString(body).getAsJsonObject().entrySet().forEach(e -> params.add(e.getKey(), e.getValue()));
        } else {
            addForm(params, body);
        }
        return params;
    }

    private static void addForm(JsonObject params, String form) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            params.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static JsonObject ok(JsonElement result) {
        JsonObject response = new JsonObject();
        response.addProperty("ok", true);
        response.add("result", result);
        return response;
    }

    private static JsonObject error(int code, String description) {
        JsonObject response = new JsonObject();
        response.addProperty("ok", false);
        response.addProperty("error_code", code);
        response.addProperty("description", description);
        return response;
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
            System.out.println("Usage: TelegramBotApiServer <port> <token[,token...]> [bot username]");
            return;
        }
        new TelegramBotApiServer(Integer.parseInt(args[0]), args.length > 2 ? args[2] : "reinforcemc_bot",
                args[1].split(",")).start();
        System.out.println("[telegram] accepted tokens: " + Arrays.toString(args[1].split(",")));
    }
}
