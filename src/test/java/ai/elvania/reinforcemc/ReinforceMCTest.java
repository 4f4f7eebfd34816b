/*
 * Boots one game into a temporary folder before all tests and drives it end to end: config and
 * template files on disk, reward payments for kills, player events and eating, tracker and
 * network-input features, key input and the three config screens. Every test shares that one game
 * and its singletons. So each test that changes a template, a config value, an entity, a block or
 * a screen puts it back in a finally block or at its end. The reward tests call resetRewards and
 * setLastAIAction first, so they read only their own payments. The widgets, rowButton and click
 * helpers find buttons on the open screen by their text and press them the way a mouse click does.
 */
package ai.elvania.reinforcemc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.core.RLEngine;
import ai.elvania.reinforcemc.gui.screens.InputConfigScreen;
import ai.elvania.reinforcemc.gui.screens.RewardConfigScreen;
import ai.elvania.reinforcemc.gui.screens.TemplateManagementScreenFixed;
import ai.elvania.reinforcemc.input.BlockEnvironmentTracker;
import ai.elvania.reinforcemc.input.PlayerInputTracker;
import ai.elvania.reinforcemc.reward.ItemCategories;
import ai.elvania.reinforcemc.reward.RewardCalculator;
import ai.elvania.reinforcemc.reward.RewardEntry;
import ai.elvania.reinforcemc.reward.RewardTemplate;
import ai.elvania.reinforcemc.reward.RewardType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.block.Blocks;
import net.minecraft.client.Minecraft;
import net.minecraft.client.entity.player.ClientPlayerEntity;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.main.Main;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.Entity;
import net.minecraft.entity.LivingEntity;
import net.minecraft.inventory.container.WorkbenchContainer;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.Hand;
import net.minecraft.util.ResourceLocation;
import net.minecraft.util.math.BlockPos;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * The mod as the launcher starts it: one game per test JVM, booted the way Main boots it.
 */
class ReinforceMCTest {
    @TempDir
    static File gameDir;

    /**
     * Shared by every test, which read the player, world, open screen and game folder from it.
     */
    private static Minecraft minecraft;

    @BeforeAll
    static void startGame() throws Exception {
        // Started once; every later test depends on the world and player this leaves in place and
        // on the config files it writes under gameDir.
        minecraft = Main.start(gameDir);
    }

    @Test
    void startWritesConfigAndDefaultTemplate() throws Exception {
        // The files the start wrote: config.json naming the default template, and
        // templates/default.json with a hostile_mobs category entry.
        Path dir = minecraft.field_71412_D.toPath().resolve("mods/reinforcemc");
        assertTrue(Files.readString(dir.resolve("config.json")).contains("\"currentTemplate\": \"default\""));
        assertTrue(Files.readString(dir.resolve("templates/default.json")).contains("category:hostile_mobs"));
        // Checks by identity, not equality, that the mod-wide model manager is the one the RL
        // engine holds.
        assertTrue(ReinforceMC.getRLEngine() != null && ReinforceMC.getModelManager() == ReinforceMC.getRLEngine().getModelManager());
    }

    @Test
    void emptyOrMalformedConfigAndTemplateFilesFallBackToTheDefaults() throws Exception {
        // Works on the game's own config folder, so the finally block must restore config.json and
        // delete both template files, or later tests would load them.
        Path dir = ReinforceMC.getConfigManager().getConfigDir();
        Path config = dir.resolve("config.json"), empty = dir.resolve("templates/empty.json"), broken = dir.resolve("templates/broken.json");
        // Kept verbatim so the real config comes back after the loop.
        String saved = Files.readString(config);
        try {
            Files.writeString(empty, "");
            Files.writeString(broken, "{\"name\": ");
            // Two bad configs, an empty file and truncated JSON; each must still give input type 0
            // and the default template, with the empty and broken template files lying beside
            // default.json.
            for (String content : new String[] {"", "{\"inputType\": 3,"}) {
                Files.writeString(config, content);
                ConfigManager configManager = new ConfigManager(); // reads the game's folder as the start does
                assertEquals(0, configManager.getMainConfig().getInputType());
                assertEquals(content, Files.readString(config), "the broken file is left as it was");
                assertEquals("default", configManager.getCurrentRewardTemplate().getName());
            }
        } finally {
            Files.writeString(config, saved);
            Files.delete(empty);
            Files.delete(broken);
        }
    }

    @Test
    void killRewardFollowsTemplateEntries() {
        RewardTemplate template = new RewardTemplate("t", "");
        template.addEntry(new RewardEntry(RewardType.KILL_MOB, "category:hostile_mobs", 0.5f));
        template.addEntry(new RewardEntry(RewardType.KILL_MOB, "", 0.1f));
        template.addEntry(new RewardEntry(RewardType.KILL_MOB, "minecraft:cow", -0.4f));
        // Every matching entry adds up: a zombie is in hostile_mobs (0.5) and matches the empty
        // target (0.1), giving 0.6; a cow gets 0.1 + -0.4 = -0.3.
        assertEquals(0.6f, template.getReward(RewardType.KILL_MOB, "minecraft:zombie"), 1e-6);
        assertEquals(-0.3f, template.getReward(RewardType.KILL_MOB, "minecraft:cow"), 1e-6);
        // A type with no entries pays nothing, whatever the target.
        assertEquals(0.0f, template.getReward(RewardType.BREAK_BLOCK, "minecraft:zombie"));
        // The copy must be deep: changing its first entry leaves the original's at 0.5.
        RewardTemplate copy = template.copy();
        copy.getEntries().get(0).setReward(-1.0f);
        assertEquals(0.5f, template.getEntries().get(0).getReward());

        // The default template values hostile mobs only; the agent's last action takes the credit (confidence 0.8).
        RewardCalculator rewards = ReinforceMC.getRewardCalculator();
        // Clears earlier tests' payments so the sums below are this test's alone.
        rewards.resetRewards();
        rewards.setLastAIAction("LMB");
        ClientWorld world = minecraft.field_71441_e;
        world.kill((LivingEntity) world.spawn("zombie", null, 2, 64, 0), minecraft.field_71439_g);
        world.kill((LivingEntity) world.spawn("cow", null, 2, 64, 0), minecraft.field_71439_g);
        // Keys read type:target plus _AI_ACTION when the agent's action takes the credit: 0.5 *
        // 0.8 = 0.4 for the zombie.
        assertEquals(0.5f * 0.8f, rewards.getAccumulatedRewards().get("KILL_MOB:minecraft:zombie_AI_ACTION"), 1e-6);
        // The cow key must exist with 0.0; a missing key would give null and fail the assert.
        assertEquals(0.0f, rewards.getAccumulatedRewards().get("KILL_MOB:minecraft:cow_AI_ACTION"));
    }

    @Test
    void playerEventsPayTheirTemplateValuesAndFeedTheCombatFigures() throws Exception {
        ConfigManager configManager = ReinforceMC.getConfigManager();
        // Remembered so the finally block can hand the main config back its template.
        String previousTemplate = configManager.getMainConfig().getCurrentTemplate();
        RewardTemplate template = new RewardTemplate("events", "");
        // Each type gets 0.5 on an empty target; the asserts below show how GAIN_XP and
        // MOVE_DISTANCE scale that value.
        RewardType[] types = {RewardType.JUMP, RewardType.ATTACK, RewardType.GAIN_XP, RewardType.LEVEL_UP, RewardType.DROP_ITEM,
                RewardType.OPEN_CONTAINER, RewardType.INTERACT_WITH_ENTITY, RewardType.MOVE_DISTANCE};
        for (RewardType type : types) {
            template.addEntry(new RewardEntry(type, "", 0.5f));
        }
        // Added to the live template list and made current, so the game's event handlers pay from
        // it.
        configManager.getRewardTemplates().add(template);
        configManager.getMainConfig().setCurrentTemplate("events");
        RewardCalculator rewards = ReinforceMC.getRewardCalculator();
        rewards.resetRewards();
        rewards.setLastAIAction("LMB"); // the agent's action takes the credit: 0.8 of each value
        ClientPlayerEntity player = minecraft.field_71439_g;
        ClientWorld world = minecraft.field_71441_e;
        LivingEntity cow = null;
        try {
            // One tick at the start spot before the player is moved 20 blocks.
            Main.tick();
            player.func_70107_b(20, 64, 0); // 20 blocks earn 0.1 of the value, the most a move earns
            // Ticks in 20 ms steps, at most 100 times (about 2 s), until a MOVE_DISTANCE payment
            // shows up.
            for (int i = 0; i < 100 && paid(RewardType.MOVE_DISTANCE) == 0f; i++) {
                Thread.sleep(20);
                Main.tick();
            }
            // No tick from here on, so the trackers never see the cow.
            cow = (LivingEntity) world.spawn("cow", null, 22, 64, 0);
            world.jump(player);
            // The controller's attack on the cow gives the ATTACK payment and the combat figures
            // checked below.
            minecraft.field_71442_b.func_78764_a(player, cow);
            world.gainXp(player, 50); // half of the full reward, which takes 100 points
            // A loss of XP; the GAIN_XP total must still come out at half the value, so the loss
            // pays nothing.
            world.gainXp(player, -10);
            world.addLevels(player, 1);
            world.toss(player, new ItemStack(Items.field_151079_bi, 1));
            // Posts the container-open event on the Forge bus directly, with a workbench
            // container.
            MinecraftForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, new WorkbenchContainer(1, player.field_71071_by)));
            world.interact(player, cow);

            for (RewardType type : types) {
                // Expected payments: GAIN_XP 50 of 100 points gives 0.25, MOVE_DISTANCE 0.1 of 0.5
                // gives 0.05, every other type the full 0.5; each is then times 0.8.
                float value = type == RewardType.GAIN_XP ? 0.25f : type == RewardType.MOVE_DISTANCE ? 0.05f : 0.5f;
                assertEquals(value * 0.8f, paid(type), 1e-6, type.toString());
            }
            // Level-ups are keyed by the level reached, here level:1.
            assertTrue(rewards.getAccumulatedRewards().containsKey("LEVEL_UP:level:1_AI_ACTION"));
            float[] combat = ReinforceMC.getCombatTracker().getCombatFeatures();
            assertEquals(1 / 100f, combat[4], 1e-6, "damage dealt");
            // One attack that hit gives a hit rate of 1.
            assertEquals(1f, combat[21], "hit rate");
            assertTrue(combat[22] > 0f, "damage per second");
        } finally {
            // The cow is removed by entity id only if its spawn got that far; the player goes back
            // to x 0 and the template list and current name are restored for later tests.
            if (cow != null) world.func_217413_d(cow.func_145782_y());
            player.func_70107_b(0, 64, 0);
            configManager.getRewardTemplates().remove(template);
            configManager.getMainConfig().setCurrentTemplate(previousTemplate);
        }
    }

    /** What the events of one type paid, over every item and source. */
    private static float paid(RewardType type) {
        // Sums every accumulated entry whose key starts with the type and a colon; the colon keeps
        // one type name from matching a longer one that starts with it.
        return (float) ReinforceMC.getRewardCalculator().getAccumulatedRewards().entrySet().stream()
                .filter(e -> e.getKey().startsWith(type + ":")).mapToDouble(Map.Entry::getValue).sum();
    }

    @Test
    void onlyUsingTheHeldFoodPaysForEating() {
        // The default template pays 0.2 for food; the agent's last action takes the credit (confidence 0.8).
        RewardCalculator rewards = ReinforceMC.getRewardCalculator();
        rewards.resetRewards();
        rewards.setLastAIAction("LMB");
        ClientPlayerEntity player = minecraft.field_71439_g;
        ClientWorld world = minecraft.field_71441_e;
        // The selected hotbar slot, so the beef lands in the main hand.
        int slot = player.field_71071_by.field_70461_c;
        player.field_71071_by.func_70299_a(slot, new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:cooked_beef")), 2));
        LivingEntity cow = (LivingEntity) world.spawn("cow", null, 2, 64, 0);
        try {
            world.interact(player, cow);
            assertEquals(0f, paid(RewardType.EAT_FOOD), "a click on an entity with food in hand is no meal");
            // Using the held item in the main hand pays EAT_FOOD: 0.2 * 0.8 = 0.16.
            minecraft.field_71442_b.func_187101_a(player, world, Hand.MAIN_HAND);
            assertEquals(0.2f * 0.8f, paid(RewardType.EAT_FOOD), 1e-6);
        } finally {
            world.func_217413_d(cow.func_145782_y());
            // Empties the slot so later tests start with nothing in hand.
            player.field_71071_by.func_70299_a(slot, ItemStack.field_190927_a);
        }
    }

    @Test
    void categoriesHoldTheGamesFoodAndWoolIds() {
        assertTrue(ItemCategories.isInCategory("minecraft:cooked_cod", "food"));
        // White and black wool are each checked as their own id in the blocks category.
        assertTrue(ItemCategories.isInCategory("minecraft:white_wool", "blocks") && ItemCategories.isInCategory("minecraft:black_wool", "blocks"));
    }

    @Test
    void networkInputHoldsPlayersStatsAndSpawnedZombie() throws Exception {
        ConfigManager.MainConfig config = ReinforceMC.getConfigManager().getMainConfig();
        config.setInputType(3); // coordinates + trackers
        // The network is rebuilt for the new input type before the trackers are read.
        ReinforceMC.getModelManager().updateNetworkConfiguration();
        ClientWorld world = minecraft.field_71441_e;
        world.spawn("zombie", null, 3, 64, 4);
        // A second player named Steve at z 10 fills the player features.
        world.spawn("player", "Steve", 0, 64, 10);
        // Ticks until the mob tracker sees the zombie, at most 50 times.
        for (int i = 0; i < 50 && ReinforceMC.getMobTracker().getNearbyMobs().isEmpty(); i++) {
            Thread.sleep(20);
            Main.tick();
        }

        RLEngine engine = ReinforceMC.getRLEngine();
        float[] players = engine.getPlayerTracker().getPlayerFeatures();
        assertEquals(80, players.length);
        // The first eight player features are checked exactly, with the 10-block offset scaled by
        // 64.
        assertArrayEquals(new float[] {0, 0, 10 / 64f, 10 / 64f, 1, 0, 0, 1}, Arrays.copyOfRange(players, 0, 8), 1e-6f);
        assertEquals(22, engine.getStatsProvider().getFeatures().length);

        float[] input = ReinforceMC.getModelManager().combineInputs(engine.getScreenCapture(), engine.getPlayerTracker(), engine.getStatsProvider());
        // The sum of the five blocks: 80 player, 22 stats, 100 mob (10 slots of 10), then 38 and
        // 40, or 280 values in all.
        assertEquals(80 + 22 + 100 + 38 + 40, input.length);
        // The mob block follows players and stats; the zombie fills its first slot of 10.
        float[] zombie = Arrays.copyOfRange(input, 102, 112);
        // Offsets scale by 32, so x 3 and z 4 give 3/32 and 4/32, and 5/32 is their straight-line
        // distance of 5.
        assertArrayEquals(new float[] {3 / 32f, 0, 4 / 32f, 5 / 32f, 0, 1, 0, 2 / 64f, 0.23f, 1}, zombie, 1e-6f);
        // input[121], the last value of the second mob slot, stays 0 with one mob seen.
        assertEquals(0.0f, input[112 + 9], "second mob slot stays empty");
        for (float value : input) {
            assertTrue(Math.abs(value) <= 1.0f, "features are normalised, the combat block's time since damage too");
        }
    }

    @Test
    void trackersKeepTheNearestMobsAndOresAndTheWorstThreat() throws Exception {
        ClientWorld world = minecraft.field_71441_e;
        BlockPos at = minecraft.field_71439_g.func_233580_cy_();
        List<Entity> spawned = new ArrayList<>();
        // Ten cows and five ores come first in scan order; the zombie and the sixth ore come last and are nearest.
        for (int i = 0; i < 10; i++) {
            // Cows 20 blocks off along x, one per z step.
            spawned.add(world.spawn("cow", null, at.func_177958_n() + 20, at.func_177956_o(), at.func_177952_p() + i));
        }
        // The zombie is 1.5 blocks away, inside the bound of 2 checked below.
        Entity zombie = world.spawn("zombie", null, at.func_177958_n() + 1.5, at.func_177956_o(), at.func_177952_p());
        spawned.add(zombie);
        // Five ores 16 blocks off in x and y, and the sixth 2 blocks along x, so the nearest ore
        // is at distance 2.
        BlockPos[] ores = {at.func_177982_a(-16, -16, 0), at.func_177982_a(-16, -16, 1), at.func_177982_a(-16, -16, 2),
                at.func_177982_a(-16, -16, 3), at.func_177982_a(-16, -16, 4), at.func_177982_a(2, 0, 0)};
        try {
            for (BlockPos ore : ores) {
                world.func_175656_a(ore, Blocks.field_150482_ag.func_176223_P());
            }
            Thread.sleep(250);
            Main.tick(); // past every tracker's interval, so each scans the scene on this tick
            // A distance under 2 holds only for the zombie; every cow is at least 20 blocks away.
            assertTrue(ReinforceMC.getMobTracker().getClosestMob().distance < 2f, "nearest mob");
            assertEquals(2f, ReinforceMC.getBlockEnvironmentTracker().getClosestBlockOfCategory(BlockEnvironmentTracker.BlockCategory.ORES).distance, "nearest ore");
            // Must be the same instance, not just an equal entity.
            assertSame(zombie, ReinforceMC.getCombatTracker().getHighestThreat().entity, "worst threat");
        } finally {
            // Entities are removed by id and blocks reset, then a wait and a tick let the trackers
            // drop them before other tests run.
            spawned.forEach(entity -> world.func_217413_d(entity.func_145782_y()));
            for (BlockPos ore : ores) {
                world.func_175656_a(ore, Blocks.field_150350_a.func_176223_P());
            }
            Thread.sleep(250);
            Main.tick(); // the trackers forget them
        }
    }

    @Test
    void heldKeyStaysPressedThroughItsRepeats() {
        PlayerInputTracker inputs = PlayerInputTracker.getInstance();
        // Press, repeat and release go to the keyboard handler with GLFW action codes, as the
        // window would send them.
        minecraft.field_195559_v.func_197961_a(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_PRESS, 0);
        minecraft.field_195559_v.func_197961_a(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_REPEAT, 0); // the system's key repeat
        // Index 3 of the input features holds movement input.
        assertEquals(1f, inputs.getInputFeatures()[3], "movement input while W is held");
        minecraft.field_195559_v.func_197961_a(0L, GLFW.GLFW_KEY_W, 0, GLFW.GLFW_RELEASE, 0);
        assertFalse(inputs.getCurrentlyPressed().contains("W"));
        inputs.clear(); // the reward tests credit the agent, with no recent player input
    }

    @Test
    void rewardScreenSavesTemplateAndExportsUnderAName() throws Exception {
        Path templates = ReinforceMC.getConfigManager().getTemplatesDir();
        // Opened with no parent screen.
        minecraft.func_147108_a(new RewardConfigScreen(null));
        click("X"); // removes the first entry, Kill Player
        click("Attack"); // the type cycles to Use Item
        // Save writes the template file at once.
        click("Save");
        String saved = Files.readString(templates.resolve("default.json"));
        // "ATTACK" is matched with its quotes.
        assertTrue(saved.contains("USE_ITEM") && !saved.contains("KILL_PLAYER") && !saved.contains("\"ATTACK\""));
        click("Use Item"); // edits after Save stay on the screen until the next Save
        // Clicking Use Item cycled the type on to Open Container, as the export below shows, but
        // the current template in memory doesn't have it yet.
        assertTrue(ReinforceMC.getConfigManager().getCurrentRewardTemplate().getEntries().stream().noneMatch(e -> e.getType() == RewardType.OPEN_CONTAINER));
        // Export JSON followed by its Save writes reward_template_1.json with that name inside it.
        click("Export JSON");
        click("Save");
        Path exported = templates.resolve("reward_template_1.json");
        assertTrue(Files.readString(exported).contains("\"name\": \"reward_template_1\"") && Files.readString(exported).contains("OPEN_CONTAINER"));
        // Deleted so later tests don't load it.
        Files.delete(exported);
        minecraft.func_147108_a(null);
    }

    @Test
    void templateScreenDuplicatesLoadsAndDeletesAfterConfirmation() throws Exception {
        Path dir = ReinforceMC.getConfigManager().getConfigDir();
        // Each row is its name label followed by its buttons; rowButton counts widgets from the
        // label.
        minecraft.func_147108_a(new TemplateManagementScreenFixed(null));
        click(rowButton("default (current)", 3)); // Duplicate
        click(rowButton("default_copy", 1)); // Load
        // Load makes the copy current and writes that to config.json straight away.
        assertTrue(Files.readString(dir.resolve("config.json")).contains("\"currentTemplate\": \"default_copy\""));
        click(rowButton("default_copy (current)", 4)); // Delete asks first
        // The file stays until the delete is confirmed.
        assertTrue(Files.exists(dir.resolve("templates/default_copy.json")));
        // The question is drawn clear of the Delete and Cancel buttons.
        List<String> drawn = minecraft.renderFrame();
        // The y at which the question was drawn; 9 is taken as the text height below.
        float questionY = FontRenderer.getFramePositions().get(drawn.indexOf("Are you sure you want to delete 'default_copy'?"))[1];
        // Every widget must lie wholly above or wholly below the band from questionY to questionY
        // + 9.
        assertTrue(widgets().stream().allMatch(w -> questionY + 9 <= w.field_230691_m_ || questionY >= w.field_230691_m_ + w.field_230689_k_));
        click("Delete");
        assertFalse(Files.exists(dir.resolve("templates/default_copy.json")));
        // Deleting the current template sets the current one back to default.
        assertTrue(Files.readString(dir.resolve("config.json")).contains("\"currentTemplate\": \"default\""));
        minecraft.func_147108_a(null);
    }

    @Test
    void inputScreenSaveWritesConfigAndResizesNetwork() throws Exception {
        ReinforceMC.getConfigManager().getMainConfig().setInputType(0); // screenshot only, trackers shown off
        ReinforceMC.getModelManager().updateNetworkConfiguration();
        minecraft.func_147108_a(new InputConfigScreen(null));
        // Each toggle is clicked by its current label; at input type 0, Screenshot starts ON and
        // the four trackers OFF.
        for (String toggle : new String[] {"Screenshot: ON", "Player Coordinates: OFF", "Mob Tracker: OFF", "Environment Tracker: OFF", "Combat Tracker: OFF"}) {
            click(toggle);
        }
        click("Save");
        // Screenshot off with the four trackers on is stored as input type 3.
        assertTrue(Files.readString(ReinforceMC.getConfigManager().getConfigDir().resolve("config.json")).contains("\"inputType\": 3"));
        // On Save the network's input size follows, the same 280 the network-input test reads.
        assertEquals(80 + 22 + 100 + 38 + 40, ReinforceMC.getModelManager().getNeuralNetwork().getTotalInputSize());
        minecraft.func_147108_a(null);
    }

    /**
     * Only the Widget children of the open screen, in the screen's own order, which rowButton
     * relies on.
     */
    private static List<Widget> widgets() {
        List<Widget> widgets = new ArrayList<>();
        for (IGuiEventListener child : minecraft.field_71462_r.func_231039_at__()) {
            if (child instanceof Widget) {
                widgets.add((Widget) child);
            }
        }
        return widgets;
    }

    /** The widget offset places after a template row's name label (1 Load ... 4 Delete). */
    private static Widget rowButton(String rowName, int offset) {
        List<Widget> widgets = widgets();
        for (int i = 0; i < widgets.size(); i++) {
            // Matches the label exactly, so "default" and "default (current)" are different rows.
            if (widgets.get(i).func_230458_i_().getString().equals(rowName)) {
                return widgets.get(i + offset);
            }
        }
        // Fails the test when no widget shows the name.
        throw new AssertionError("no row " + rowName);
    }

    /** Clicks the first active widget showing the text, as the launcher's click does. */
    private static void click(String text) {
        // Throws when no active widget matches, so a renamed button fails at the click and not at
        // a later assert.
        click(widgets().stream().filter(w -> w.field_230693_o_ && w.func_230458_i_().getString().equals(text)).findFirst()
                .orElseThrow(() -> new AssertionError("nothing shows " + text)));
    }

    private static void click(Widget widget) {
        // Presses mouse button 0 one pixel in from the widget's top-left corner.
        minecraft.field_71462_r.func_231044_a_(widget.field_230690_l_ + 1, widget.field_230691_m_ + 1, 0);
    }
}
