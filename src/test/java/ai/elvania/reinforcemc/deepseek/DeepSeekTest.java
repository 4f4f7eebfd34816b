/*
 * Starts the game once in a temporary directory, with a local OpenRouter server whose URL goes
 * into the DeepSeek config file before the start. Each path is checked by what reaches the player,
 * the local server or the saved config file. DeepSeekConfig is one shared instance whose settings
 * end up in that file, so reset puts the key, the model and both switches back before every test,
 * and also clears the player's message lists and any open screen. Parsed command chains complete
 * only as game ticks run their steps, so tests wait through tickUntil, and run also requires that
 * a chain ends with true.
 */
package ai.elvania.reinforcemc.deepseek;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.elvania.reinforcemc.gui.screens.DeepSeekBaritoneScreen;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.screen.inventory.CraftingScreen;
import net.minecraft.client.gui.widget.TextFieldWidget;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.client.main.Main;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.command.CommandSource;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.item.ItemStack;
import net.minecraft.item.crafting.Ingredient;
import net.minecraft.item.crafting.ShapedRecipe;
import net.minecraft.util.DamageSource;
import net.minecraft.util.NonNullList;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.registry.Registry;
import net.minecraft.util.text.ITextComponent;
import net.minecraft.util.text.StringTextComponent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.openrouter.OpenRouterServer;

/**
 * /openrouter, the DeepSeek + Baritone screen, and a user's text through DeepSeekAPIClient and
 * DeepSeekCommandParser into the game, against the OpenRouter stand-in named in the config file.
 * The test thread is the game thread.
 */
class DeepSeekTest {
    /**
     * The only key the local server accepts: it is passed to the server at start and set again
     * before each test. Masked by /openrouter, its first four and last four characters give
     * "sk-o...-key".
     */
    private static final String KEY = "sk-or-v1-deepseek-test-key";

    /**
     * Static, so the one game directory serves every test; the game is started only once, in
     * start.
     */
    @TempDir
    static File gameDir;

    private static OpenRouterServer openRouter;
    private static File configFile;

    @BeforeAll
    static void start() throws Exception {
        // Port 0 is handed to the server, and its address is read back with getBaseUrl rather than
        // built here.
        openRouter = OpenRouterServer.start(0, KEY);
        configFile = new File(gameDir, "mods/reinforcemc/deepseek_config.json");
        // Files.writeString does not create folders, so mods/reinforcemc must exist first.
        configFile.getParentFile().mkdirs();
        // The file holds only apiBaseUrl, and being written before Main.start it is in place when
        // the game first starts under gameDir.
        Files.writeString(configFile.toPath(), "{\"apiBaseUrl\": \"" + openRouter.getBaseUrl() + "\"}");
        Main.start(gameDir);
    }

    @AfterAll
    static void stop() {
        openRouter.stop();
    }

    @BeforeEach
    void reset() {
        DeepSeekConfig config = DeepSeekConfig.getInstance();
        config.setOpenRouterApiKey(KEY);
        config.setSelectedModel(DeepSeekModel.DEEPSEEK_V3);
        config.setShowThoughtProcess(false);
        config.setUseDynamicPrompt(false);
        // Drops any screen an earlier test set through func_147108_a, such as the DeepSeek screen
        // or the crafting table.
        Minecraft.func_71410_x().func_147108_a(null);
        // sentMessages gathers what the player sends (such as "#goto" or "/time" lines) and
        // shownMessages what chat shows; assertions on both rely on starting empty.
        player().sentMessages.clear();
        player().shownMessages.clear();
    }

    @Test
    void openrouterChecksSavesAndTestsKey() throws Exception {
        CommandDispatcher<CommandSource> dispatcher = new CommandDispatcher<>();
        // Posting the event into a fresh dispatcher lets the mod register /openrouter in it.
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        List<String> replies = new CopyOnWriteArrayList<>(); // the key test answers from another thread
        CommandSource source = new CommandSource() {
            @Override
            public void func_197030_a(ITextComponent message, boolean allowLogging) {
                replies.add(message.getString());
            }

            @Override
            public void func_197021_a(ITextComponent message) {
                replies.add(message.getString());
            }
        };

        // Both rejected inputs return 0, one too short and one with a format the reply calls
        // invalid; their replies are the first two in the list.
        assertEquals(0, dispatcher.execute("openrouter short", source));
        assertEquals(0, dispatcher.execute("openrouter or-0123456789abcdefghijkl", source));
        // A well-formed but wrong key is accepted and returns 1; only the connection test that
        // follows, answered from another thread, reports the failure, so the test ticks until that
        // reply arrives.
        assertEquals(1, dispatcher.execute("openrouter sk-or-v1-wrong-key-000000", source));
        tickUntil(() -> replies.stream().anyMatch(r -> r.contains("API connection test failed")));
        assertEquals(1, dispatcher.execute("openrouter " + KEY, source));
        tickUntil(() -> replies.stream().anyMatch(r -> r.contains("API connection test successful")));
        // With no argument the command replies with the stored key masked, which must be the last
        // reply.
        dispatcher.execute("openrouter", source);

        assertTrue(replies.get(0).contains("too short") && replies.get(1).contains("Invalid API key format"), replies.toString());
        assertTrue(replies.get(replies.size() - 1).endsWith("sk-o...-key"), replies.toString());
        // The correct key, sent after the wrong one, is the one left in the file.
        JsonObject saved = JsonParser.parseString(Files.readString(configFile.toPath())).getAsJsonObject();
        assertEquals(KEY, saved.get("openRouterApiKey").getAsString());
    }

    @Test
    void screenCyclesModelTogglesSettingsAndStopsBaritone() throws Exception {
        Minecraft.func_71410_x().func_147108_a(new DeepSeekBaritoneScreen(null));
        // Forty ticks let the screen open and draw many times, which is what the once-only
        // Telegram message below is counted against.
        for (int i = 0; i < 40; i++) {
            Main.tick();
        }
        // Telegram is not configured: the screen says so once when it opens, not on every frame.
        assertEquals(1, player().shownMessages.stream().filter(m -> m.contains("Токен бота некорректен")).count());
        assertFalse(button("Telegram: Не настроен").field_230693_o_);

        // The first press moves off DEEPSEEK_V3, which reset chose, after which the Рассуждения
        // button's field_230693_o_ is true. The second reaches the choice that shows the model-id
        // text field. The third returns to DEEPSEEK_V3, as the saved selectedModel confirms.
        press("Модель");
        assertTrue(button("Рассуждения").field_230693_o_);
        press("Рассуждения");
        press("Модель");
        TextFieldWidget field = (TextFieldWidget) widgets().stream().filter(w -> w instanceof TextFieldWidget).findFirst().get();
        assertTrue(field.field_230694_p_);
        // The typed id is still saved after the model is cycled away from it.
        field.func_146180_a("deepseek/deepseek-r1-0528");
        press("Динамический");
        // The API test answers asynchronously, so the success message is awaited by ticking.
        press("Тест DeepSeek API");
        tickUntil(() -> player().shownMessages.stream().anyMatch(m -> m.contains("API тест успешен")));
        // Emergency Stop sends "#stop" as the player, checked at the end.
        press("Emergency Stop");
        press("Модель");
        assertFalse(button("Рассуждения").field_230693_o_);
        assertFalse(field.field_230694_p_);

        assertTrue(player().sentMessages.contains("#stop"));
        // The saved file reflects the presses: both switches on, the model back at DEEPSEEK_V3.
        JsonObject saved = JsonParser.parseString(Files.readString(configFile.toPath())).getAsJsonObject();
        assertEquals("DEEPSEEK_V3", saved.get("selectedModel").getAsString());
        assertTrue(saved.get("showThoughtProcess").getAsBoolean() && saved.get("useDynamicPrompt").getAsBoolean());
        assertEquals("deepseek/deepseek-r1-0528", saved.get("customModelId").getAsString());
    }

    @Test
    void userTextRunsInGameAndScriptFiresOnCondition() throws Exception {
        // The user's text goes to the local server, and its reply, run unchanged, is what reaches
        // the game; the last two lines form a script that waits on a health condition.
        String reply = new DeepSeekAPIClient().sendMessage(String.join("\n", "Go there and say hi:",
                "goto 10 64 10", "msg(\"hi\")", "exec(\"time set day\")", "wait(100)", "blockplace(stone)",
                "...on health < 10:", "msg(\"low health\")"));
        run(reply);
        // Each delayed step runs on the game thread before the chain goes on.
        tickUntil(() -> player().sentMessages.size() == 5);
        // goto gets the "#" prefix, exec the "/" prefix, and blockplace(stone) becomes three
        // selection lines ending in "#sel fill stone"; msg and wait send nothing, and msg only
        // shows "§a[DeepSeek] §f" plus its text.
        assertEquals(List.of("#goto 10 64 10", "/time set day", "#sel 1", "#sel 2", "#sel fill stone"), player().sentMessages);
        assertTrue(player().shownMessages.contains("§a[DeepSeek] §fhi"));
        // Health has not dropped, so the script that came with the reply has not fired.
        assertFalse(player().shownMessages.contains("§a[DeepSeek] §flow health"));
        run("...on health < 10:\nmsg(\"still low\")"); // a reply that is only a script, no code block
        // Like the first one, this script is only registered.
        assertFalse(player().shownMessages.contains("§a[DeepSeek] §fstill low"));

        // What follows a wait waits for the game thread, which this test only runs in tickUntil.
        CompletableFuture<Boolean> chain = new DeepSeekCommandParser().parseAndExecute("wait(10)\nmsg(\"after wait\")");
        // The chain has 300 ms in which no tick runs, yet the step after the wait must not have
        // run.
        Thread.sleep(300);
        assertFalse(player().shownMessages.contains("§a[DeepSeek] §fafter wait"));
        tickUntil(chain::isDone);
        assertTrue(player().shownMessages.contains("§a[DeepSeek] §fafter wait"));

        ((ClientWorld) player().field_70170_p).hurt(player(), 15, new DamageSource("generic"));
        tickUntil(() -> player().shownMessages.contains("§a[DeepSeek] §flow health")
                && player().shownMessages.contains("§a[DeepSeek] §fstill low"));
    }

    @Test
    void craftsAtOpenTableAndEquipsArmour() throws Exception {
        // Two oak planks make the four sticks asserted below; the chestplate is kept for
        // equip_armour().
        player().field_71071_by.func_70441_a(stack("oak_planks", 2));
        player().field_71071_by.func_70441_a(stack("iron_chestplate", 1));
        WorkbenchContainer container = new WorkbenchContainer(1, player().field_71071_by);
        Minecraft.func_71410_x().func_147108_a(new CraftingScreen(container, player().field_71071_by, new StringTextComponent("Crafting")));
        // The same container is also set on the player as field_71070_bA, besides being given to
        // the screen.
        player().field_71070_bA = container;

        CompletableFuture<Boolean> craft = new DeepSeekCommandParser().parseAndExecute("craft stick");
        Thread.sleep(300); // the game thread has not run: nothing may have been clicked
        // Neither the stack from func_70445_o nor grid slot 1 has changed yet.
        assertTrue(player().field_71071_by.func_70445_o().func_190926_b() && container.func_75139_a(1).func_75211_c().func_190926_b());
        tickUntil(craft::isDone);
        assertTrue(craft.join());
        // Once ticks have run, func_70445_o holds the result: 2 planks give 4 sticks.
        assertEquals("4 minecraft:stick", player().field_71071_by.func_70445_o().toString());

        // A stone pickaxe takes cobblestone or blackstone; the player has exactly the three blackstone.
        Ingredient stone = Ingredient.func_199804_a(stack("cobblestone", 1).func_77973_b(), stack("blackstone", 1).func_77973_b());
        Ingredient stick = Ingredient.func_199804_a(stack("stick", 1).func_77973_b());
        // Nine empty slots of a 3 by 3 grid, numbered by rows: 0 to 2 are the top row of stone, 4
        // and 7 the middle column of sticks.
        NonNullList<Ingredient> pattern = NonNullList.func_191197_a(9, Ingredient.field_193370_a);
        List.of(0, 1, 2).forEach(i -> pattern.set(i, stone));
        List.of(4, 7).forEach(i -> pattern.set(i, stick));
        // The recipe goes into the list reached through func_199532_z() so the craft can find a
        // stone pickaxe; its group is empty.
        player().field_70170_p.func_199532_z().recipes.add(new ShapedRecipe(new ResourceLocation("stone_pickaxe"), "", 3, 3, pattern, stack("stone_pickaxe", 1)));
        // The sticks move from func_70445_o into the inventory and that slot is emptied, so the
        // pickaxe made next is the only thing there.
        player().field_71071_by.func_70441_a(player().field_71071_by.func_70445_o());
        player().field_71071_by.func_70437_b(ItemStack.field_190927_a);
        // Only blackstone is present, so the craft has to use the ingredient's second choice;
        // three is exactly the top row.
        player().field_71071_by.func_70441_a(stack("blackstone", 3));
        run("craft stone_pickaxe");
        assertEquals("1 minecraft:stone_pickaxe", player().field_71071_by.func_70445_o().toString());

        // With no screen open there is no table, so the same craft must fail.
        Minecraft.func_71410_x().func_147108_a(null);
        CompletableFuture<Boolean> noTable = new DeepSeekCommandParser().parseAndExecute("craft stick");
        tickUntil(noTable::isDone);
        assertTrue(noTable.isCompletedExceptionally()); // reported as failed, not as done
        run("equip_armour()");
        // equip_armour() puts the chestplate into index 2 of field_70460_b.
        assertEquals("1 minecraft:iron_chestplate", player().field_71071_by.field_70460_b.get(2).toString());
    }

    @Test
    void unknownLineStopsTheChainAndBadConditionIsReported() {
        // The fence lines are skipped; "dance now" is no known command, so the chain stops there
        // and ends exceptionally. The "...on raining:" block after it is a condition the parser
        // cannot read, and that is reported in chat.
        CompletableFuture<Boolean> chain = new DeepSeekCommandParser().parseAndExecute(
                "```\nmsg(\"first\")\ndance now\nmsg(\"never\")\n```\n...on raining:\nmsg(\"x\")");
        tickUntil(chain::isDone);
        assertTrue(chain.isCompletedExceptionally());
        assertTrue(player().shownMessages.contains("§a[DeepSeek] §ffirst"));
        assertFalse(player().shownMessages.contains("§a[DeepSeek] §fnever"));
        assertTrue(player().shownMessages.stream().anyMatch(m -> m.contains("Ошибка парсинга условия: ...on raining:")));
    }

    @Test
    void reasoningAndGameStateFollowSettings() throws Exception {
        DeepSeekConfig config = DeepSeekConfig.getInstance();
        // DEEPSEEK_R1 with the thought process shown makes the reply open with the reasoning
        // header; the dynamic prompt puts the player's state into the system message.
        config.setSelectedModel(DeepSeekModel.DEEPSEEK_R1);
        config.setShowThoughtProcess(true);
        config.setUseDynamicPrompt(true);
        assertTrue(new DeepSeekAPIClient().sendMessage("stop").startsWith("💭 Рассуждения:\n"));
        // The local server keeps the last request body; its first message is the system prompt,
        // holding the player's position 0.0 64.0 0.0.
        String systemPrompt = openRouter.lastRequest.getAsJsonArray("messages").get(0).getAsJsonObject().get("content").getAsString();
        assertTrue(systemPrompt.contains("Game state: position 0.0 64.0 0.0, health "), systemPrompt);

        config.setShowThoughtProcess(false);
        // Without the thought process the reply is only the code block.
        assertEquals("```\nstop\n```", new DeepSeekAPIClient().sendMessage("stop"));
    }

    @Test
    void clientErrorsAreReported() throws Exception {
        DeepSeekConfig config = DeepSeekConfig.getInstance();
        // An empty key fails before any request, with an IOException saying it is not configured.
        config.setOpenRouterApiKey("");
        assertTrue(assertThrows(IOException.class, () -> new DeepSeekAPIClient().sendMessage("stop")).getMessage().contains("not configured"));

        config.setOpenRouterApiKey("sk-or-v1-unknown-key-0000");
        // For a key the local server does not know, testConnection returns false, while
        // sendMessage throws with the status and the server's error text.
        assertFalse(new DeepSeekAPIClient().testConnection());
        assertEquals("OpenRouter API error 401: User not found.",
                assertThrows(IOException.class, () -> new DeepSeekAPIClient().sendMessage("stop")).getMessage());

        String url = config.getApiBaseUrl();
        // Binding port 0 takes a free port, and closing the socket at the end of the block leaves
        // nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            setBaseUrl("http://127.0.0.1:" + socket.getLocalPort() + "/api/v1");
        }
        try {
            // Unlike a 401, an unreachable server makes testConnection throw.
            assertTrue(assertThrows(IOException.class, () -> new DeepSeekAPIClient().testConnection()).getMessage().contains("unreachable"));
        } finally {
            // The config is shared, so its URL is put back even if the assertion fails.
            setBaseUrl(url);
        }
    }

    private static void run(String response) {
        CompletableFuture<Boolean> chain = new DeepSeekCommandParser().parseAndExecute(response);
        tickUntil(chain::isDone);
        // join returns the chain's result and rethrows if it ended exceptionally, so run fails on
        // false and on an error alike.
        assertTrue(chain.join());
    }

    private static ItemStack stack(String name, int count) {
        // A name without namespace resolves under minecraft, giving the "minecraft:stick" asserted
        // above.
        return new ItemStack(Registry.field_212630_s.func_82594_a(new ResourceLocation(name)), count);
    }

    private static ClientPlayerEntity player() {
        return Minecraft.func_71410_x().field_71439_g;
    }

    private static List<Widget> widgets() {
        List<Widget> widgets = new ArrayList<>();
        // Every child is cast to Widget; a child of another type would throw ClassCastException.
        Minecraft.func_71410_x().field_71462_r.func_231039_at__().forEach(w -> widgets.add((Widget) w));
        return widgets;
    }

    private static Button button(String label) {
        // Formatting codes (§ and the next character) are removed before a prefix match, so a
        // label that carries a current value is found by its start; get() throws if nothing
        // matches.
        return (Button) widgets().stream().filter(w -> w instanceof Button
                && w.func_230458_i_().getString().replaceAll("§.", "").startsWith(label)).findFirst().get();
    }

    private static void press(String label) {
        button(label).func_230930_b_();
    }

    /** Runs game ticks (queued tasks, tick events) until done. */
    private static void tickUntil(BooleanSupplier done) {
        // At most 200 ticks 25 ms apart, about five seconds, stopping early once done is true; the
        // check after the loop still counts a condition met on the last tick.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Main.tick();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue(done.getAsBoolean(), "timed out");
    }

    /** The base URL is a file-only setting. */
    private static void setBaseUrl(String url) throws Exception {
        // Sets the private field on the shared instance by reflection; no setter runs and nothing
        // is saved.
        java.lang.reflect.Field field = DeepSeekConfig.class.getDeclaredField("apiBaseUrl");
        field.setAccessible(true);
        field.set(DeepSeekConfig.getInstance(), url);
    }
}
