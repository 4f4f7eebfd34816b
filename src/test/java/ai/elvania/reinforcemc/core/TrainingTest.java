/*
 * Boots the client into a temporary game directory whose config sets inputType 1, then drives
 * training as a player does: key events through the keyboard handler, clicks on widgets or drawn
 * text of the open screen, and HUD text read from rendered frames. All tests share one game, one
 * RLEngine and its model manager, so the state one test leaves behind is what the next one sees.
 * The Order(1) test runs first. After every test, stopAndClose stops training, turns algorithmic
 * mode off, closes any screen and waits for keys to be released. Tests that change the input type
 * or key features set them back in finally blocks.
 */
package ai.elvania.reinforcemc.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.AvailableKeysConfig;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.gui.KeyBindings;
import ai.elvania.reinforcemc.gui.ReinforceGUI;
import ai.elvania.reinforcemc.gui.screens.ModelManagementScreen;
import ai.elvania.reinforcemc.gui.screens.TrainingControlScreen;
import ai.elvania.reinforcemc.monitoring.PerformanceStatistics;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.FontRenderer;
import net.minecraft.client.gui.IGuiEventListener;
import net.minecraft.client.gui.screen.IngameMenuScreen;
import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.Widget;
import net.minecraft.client.main.Main;
import net.minecraft.client.settings.KeyBinding;
import net.minecraft.client.world.ClientWorld;
import net.minecraft.entity.LivingEntity;
import net.minecraft.item.ItemStack;
import net.minecraft.item.Items;
import net.minecraft.util.text.StringTextComponent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * Training as a player drives it: keys, the training screens and the loop of RLEngine, booted the
 * way the launcher boots the game. The network sees coordinates and stats only (102 inputs).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class TrainingTest {
    /**
     * Static so the single game booted in BeforeAll lives in one directory for the whole class.
     */
    @TempDir
    static File gameDir;

    private static Minecraft mc;
    private static RLEngine engine;
    /**
     * The engine's model manager, shared across tests, so models saved or loaded in one test are
     * the ones later tests see.
     */
    private static ModelManagerFixed models;

    @BeforeAll
    static void startGame() throws Exception {
        // The config is written before Main.start, so the game boots with inputType 1 already set.
        // The parent directories are created first, since the temporary directory starts empty.
        File config = new File(gameDir, "mods/reinforcemc/config.json");
        config.getParentFile().mkdirs();
        Files.writeString(config.toPath(), "{\"inputType\": 1}");
        mc = Main.start(gameDir);
        engine = ReinforceMC.getRLEngine();
        models = engine.getModelManager();
    }

    @AfterEach
    void stopAndClose() throws InterruptedException {
        // Stops both ways training can run and closes any screen left open. It then waits up to 1
        // s for every key binding to go up, so no held key carries into the next test.
        engine.stopTraining();
        engine.getExecutionManager().setAlgorithmicModeEnabled(false);
        mc.func_147108_a(null);
        tickUntil(() -> !anyKeyDown(), 1000);
    }

    /**
     * Bounded by wall time rather than a tick count: it ticks, then sleeps 20 ms, until the
     * condition holds or ms pass, and returns the condition checked once more.
     */
    private static boolean tickUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Main.tick();
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static void key(int code) {
        // Sends a GLFW press (action 1) and then, at once, a release (action 0) of the same key
        // code, so the handler sees a complete keystroke.
        mc.field_195559_v.func_197961_a(0L, code, 0, 1, 0);
        mc.field_195559_v.func_197961_a(0L, code, 0, 0, 0);
    }

    private static boolean anyKeyDown() {
        // True if any of the game's key bindings is held; the tests use this to tell whether the
        // agent is acting through keys.
        return Arrays.stream(mc.field_71474_y.field_74324_K).anyMatch(KeyBinding::func_151470_d);
    }

    private static List<String> frame() {
        return mc.renderFrame();
    }

    /** Clicks the first widget whose label contains the text, else the drawn string equal to it. */
    private static void click(String text) {
        Screen screen = mc.field_71462_r;
        for (IGuiEventListener child : new ArrayList<>(screen.func_231039_at__())) {
            // Widgets are searched first. Section-sign formatting codes are stripped, so a
            // coloured label still matches, and containment lets a short text match a longer
            // label.
            if (child instanceof Widget && ((Widget) child).func_230458_i_().getString().replaceAll("\u00a7.", "").contains(text)) {
                Widget widget = (Widget) child;
                press(screen, widget.field_230690_l_ + 1, widget.field_230691_m_ + 1);
                return;
            }
        }
        // Falls back to plain text: frame() renders the screen, and FontRenderer.getFramePositions
        // gives each drawn string's position at the same index, so the click lands just inside the
        // matching text.
        List<String> drawn = frame();
        List<float[]> at = FontRenderer.getFramePositions();
        for (int i = 0; i < drawn.size(); i++) {
            if (drawn.get(i).equals(text)) {
                press(screen, at.get(i)[0] + 1, at.get(i)[1] + 4);
                return;
            }
        }
        fail("nothing on " + screen.getClass().getSimpleName() + " shows " + text);
    }

    private static void press(Screen screen, double x, double y) {
        // A full click of mouse button 0: press, then release, at the same point.
        screen.func_231044_a_(x, y, 0);
        screen.func_231048_c_(x, y, 0);
    }

    private static Widget widget(String text) {
        return mc.field_71462_r.func_231039_at__().stream().filter(child -> child instanceof Widget
                && ((Widget) child).func_230458_i_().getString().contains(text)).map(child -> (Widget) child).findFirst().orElseThrow();
    }

    /**
     * Rectangles overlap only when they intersect on both axes. The comparisons are strict, so
     * widgets that merely touch do not count: with a at x 0 and width 10 and b at x 10, the test
     * 10 < 10 fails.
     */
    private static boolean overlap(Widget a, Widget b) {
        return a.field_230690_l_ < b.field_230690_l_ + b.field_230688_j_ && b.field_230690_l_ < a.field_230690_l_ + a.field_230688_j_
                && a.field_230691_m_ < b.field_230691_m_ + b.field_230689_k_ && b.field_230691_m_ < a.field_230691_m_ + a.field_230689_k_;
    }

    @Test
    @Order(1) // the first training of the game saves at once
    void trainingActsThroughTheGameLearnsFromRewardsAndSavesAtOnce() throws Exception {
        File modelFile = new File(gameDir, "mods/reinforcemc/models/default_model.pt");
        ClientWorld world = mc.field_71441_e;
        float yaw = mc.field_71439_g.field_70177_z, pitch = mc.field_71439_g.field_70125_A;
        // A one-element array lets the lambda record that the agent acted. The |= latches it, so a
        // key pressed and released between polls still counts once seen, while the model file and
        // the three steps may arrive on later polls.
        boolean[] acted = {false};
        engine.startTraining();
        assertTrue(tickUntil(() -> (acted[0] |= anyKeyDown() || yaw != mc.field_71439_g.field_70177_z
                || pitch != mc.field_71439_g.field_70125_A) && modelFile.isFile()
                && engine.getExecutionManager().getTotalStepsExecuted() >= 3, 5000));

        // The next transition carries the change of the accumulated reward that the kill caused.
        float before = engine.getRewardCalculator().getAccumulatedReward();
        // The player kills a zombie 2 blocks away, which raises the accumulated reward at once;
        // the next stored transition must carry that change to within 0.05.
        world.kill((LivingEntity) world.spawn("zombie", null, 2, 64, 0), mc.field_71439_g);
        float delta = engine.getRewardCalculator().getAccumulatedReward() - before;
        assertTrue(delta > 0.1f);
        ExperienceBuffer buffer = models.getExperienceBuffer();
        // Only the three newest experiences are searched, since the transition carrying the kill
        // is among the next few stored.
        assertTrue(tickUntil(() -> buffer.getRecentExperiences(3).stream().anyMatch(e -> Math.abs(e.reward - delta) < 0.05f), 3000));
        // Later steps without events carry no part of it.
        long stored = buffer.getStats().totalExperiences;
        // Two more transitions must be stored before the newest is read, so it comes from a step
        // after the kill.
        assertTrue(tickUntil(() -> buffer.getStats().totalExperiences >= stored + 2, 3000));
        assertTrue(Math.abs(buffer.getRecentExperiences(1).get(0).reward) < 0.1f);
    }

    @Test
    void stepsAtTheDefaultInputTrainOnTheCapturedInput() throws Exception {
        ConfigManager.MainConfig config = ReinforceMC.getConfigManager().getMainConfig();
        ExperienceBuffer buffer = models.getExperienceBuffer();
        try {
            config.setInputType(0); // the default: a 192x108 screenshot, coordinates and stats
            // The network is rebuilt for the new input type before training starts, so its input
            // size can be checked against what the steps will produce.
            models.updateNetworkConfiguration();
            assertEquals(62230, models.getNeuralNetwork().getTotalInputSize());
            engine.startTraining();
            assertTrue(tickUntil(() -> buffer.getCurrentSize() >= 4, 10000));
            // Without a fresh capture a step goes on with a placeholder of 0.1 in every value.
            for (ExperienceBuffer.Experience experience : buffer.getRecentExperiences(3)) {
                // Checked on the next states of the three newest experiences; one value other than
                // 0.1 is enough to pass.
                assertEquals(62230, experience.nextState.length);
                assertFalse(IntStream.range(0, 62230).allMatch(i -> experience.nextState[i] == 0.1f));
            }
        } finally {
            engine.stopTraining();
            // Restored in finally, so later tests, which build 102-value inputs, get the narrow
            // network back even if an assertion failed.
            config.setInputType(1);
            models.updateNetworkConfiguration();
        }
    }

    @Test
    void menuKeyOpensTenButtonsEachScreenReturnsWithBack() {
        // R opens the mod's menu. Each listed button must leave it and Back must return to it,
        // which also checks that every listed screen has a Back control.
        key(GLFW.GLFW_KEY_R);
        assertTrue(mc.field_71462_r instanceof ReinforceGUI);
        for (String button : new String[] {"Reward Config", "Templates", "Input Config", "Available Keys", "Training Control",
                "Performance Monitor", "Training Parameters", "Model Management", "DeepSeek + Baritone"}) {
            click(button);
            assertFalse(mc.field_71462_r instanceof ReinforceGUI, button);
            click("Back");
            assertTrue(mc.field_71462_r instanceof ReinforceGUI, button);
        }
        click("Close");
        assertEquals(null, mc.field_71462_r);
    }

    @Test
    void trainingPauseAndFocusKeysWithTheHudBadge() throws Exception {
        // Training starts off. Keypad plus starts it, and within 3 s the badge and held keys must
        // show the agent running.
        assertTrue(frame().contains("RL OFF"));
        key(GLFW.GLFW_KEY_KP_ADD);
        assertTrue(engine.isTraining() && engine.isRunning());
        assertTrue(tickUntil(() -> frame().contains("RL ON") && anyKeyDown(), 3000));
        // F4 pauses: the execution manager reports paused, every key is released within 1 s, and
        // the badge reads RL PAUSE. A second F4 resumes.
        key(GLFW.GLFW_KEY_F4);
        assertTrue(engine.getExecutionManager().isPaused() && tickUntil(() -> !anyKeyDown(), 1000));
        assertTrue(frame().contains("RL PAUSE"));
        key(GLFW.GLFW_KEY_F4);
        assertTrue(engine.isRunning());
        // Keypad plus again stops training; the keys then go up and the badge returns to RL OFF.
        key(GLFW.GLFW_KEY_KP_ADD);
        assertFalse(engine.isTraining());
        assertTrue(tickUntil(() -> !anyKeyDown() && frame().contains("RL OFF"), 1000));

        // The pause menu the game opens when its window loses focus stays shut while F12's mode is on.
        key(GLFW.GLFW_KEY_F12);
        assertTrue(KeyBindings.isReleaseFocusModeActive() && !mc.field_71417_B.func_198035_h());
        // The pause screen is opened the way the game opens it on focus loss. With the mode on,
        // the call leaves no screen; after F12 turns the mode off, the same call opens it.
        mc.func_147108_a(new IngameMenuScreen(true));
        assertEquals(null, mc.field_71462_r);
        key(GLFW.GLFW_KEY_F12);
        assertTrue(!KeyBindings.isReleaseFocusModeActive() && mc.field_71417_B.func_198035_h());
        mc.func_147108_a(new IngameMenuScreen(true));
        assertTrue(mc.field_71462_r instanceof IngameMenuScreen);
    }

    @Test
    void trainingControlButtonsAndTheModeWithoutEngine() throws Exception {
        key(GLFW.GLFW_KEY_R);
        click("Training Control");
        click("Start Training");
        // Each button is checked through the engine's state right after the click, without a tick
        // in between.
        assertTrue(engine.isTraining());
        click("Pause");
        assertTrue(engine.getExecutionManager().isPaused());
        click("Resume");
        assertTrue(engine.isRunning());
        // Steps must advance after Resume, so Emergency Stop is seen to end a running session
        // along with its periodic enforcement.
        assertTrue(tickUntil(() -> engine.getEpisodeManager().getCurrentSteps() > 0, 2000));
        click("Emergency Stop");
        assertFalse(engine.isTraining() || engine.getActionExecutor().isPeriodicEnforcementActive());
        click("Reset Session");
        assertEquals(0, engine.getEpisodeManager().getCurrentSteps());
        click("Dexland Duels");
        assertTrue(DexlandDuelsManager.getInstance().isEnabled());
        // A new screen is set so the Dexland button is built again and shows its ON label for the
        // next click.
        mc.func_147108_a(new TrainingControlScreen(null));
        click("Dexland Duels: ON");
        assertFalse(DexlandDuelsManager.getInstance().isEnabled());

        // Without the engine: a pearl at a player 10 blocks away, AUTOMANCE at one 2 blocks away.
        AvailableKeysConfig keys = ReinforceMC.getConfigManager().getMainConfig().getAvailableKeysConfig();
        ClientWorld world = mc.field_71441_e;
        try {
            keys.setSmartAutoPearlEnabled(true);
            keys.setSmartAutoPearlDistance(5.0f);
            keys.setAutoManceEnabled(true);
            // Reloading the action mapper makes the changed key features take effect in the mode
            // that runs without the engine.
            engine.getActionExecutor().getActionMapper().loadConfiguration();
            mc.field_71439_g.field_71071_by.func_70299_a(1, new ItemStack(Items.field_151079_bi, 4));
            // Far stands 10 blocks away, beyond the pearl distance of 5, so the mode must throw
            // from slot 1 within 3 s.
            LivingEntity far = (LivingEntity) world.spawn("player", "Far", 10, 64, 0);
            click("Без RL-движка");
            click("Start Training");
            assertTrue(tickUntil(() -> mc.field_71439_g.field_71071_by.func_70301_a(1).func_190916_E() < 4, 3000));
            world.func_217413_d(far.func_145782_y());
            // Near, at 2 blocks, must lose health, which shows that AUTOMANCE fights once the far
            // player is gone.
            LivingEntity near = (LivingEntity) world.spawn("player", "Near", 2, 64, 0);
            assertTrue(tickUntil(() -> near.func_110143_aJ() < near.func_110138_aP(), 3000));
            click("Stop Training");
            assertFalse(engine.getExecutionManager().isAlgorithmicModeEnabled());
            world.func_217413_d(near.func_145782_y());
        } finally {
            // Turned back off and reloaded in finally, so later tests neither throw nor fight.
            keys.setSmartAutoPearlEnabled(false);
            keys.setAutoManceEnabled(false);
            engine.getActionExecutor().getActionMapper().loadConfiguration();
        }
    }

    @Test
    void parameterButtonsPresetsAndDefaults() {
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        key(GLFW.GLFW_KEY_R);
        click("Training Parameters");
        List<Widget> plus = new ArrayList<>();
        for (IGuiEventListener child : mc.field_71462_r.func_231039_at__()) {
            if (child instanceof Widget && ((Widget) child).func_230458_i_().getString().equals("+")) plus.add((Widget) child);
        }
        // The summary and the epsilon decay rate together must change on every press, so each of
        // the eight buttons labelled exactly "+" is seen to alter some parameter.
        assertEquals(8, plus.size());
        for (Widget button : plus) {
            String shown = config.getConfigurationSummary() + config.getEpsilonDecayRate();
            press(mc.field_71462_r, button.field_230690_l_ + 1, button.field_230691_m_ + 1);
            assertNotEquals(shown, config.getConfigurationSummary() + config.getEpsilonDecayRate());
        }
        // Batch Size 40 is read from the rendered frame, so the shown text must reflect the
        // presses.
        assertTrue(frame().contains("Batch Size: 40"));
        // At the default window's GUI size the presets lie on the screen, clear of the other buttons.
        mc.field_71462_r.func_231158_b_(mc, 427, 240);
        // Found by label containment, so the first widget whose label contains Aggressive is the
        // one measured against the 240-pixel height and the other children.
        Widget aggressive = widget("Aggressive");
        assertTrue(aggressive.field_230691_m_ + aggressive.field_230689_k_ <= 240);
        assertTrue(mc.field_71462_r.func_231039_at__().stream().noneMatch(other -> other != aggressive && overlap(aggressive, (Widget) other)));
        click("Aggressive");
        // The preset sets the learning rate to 0.003, shown to four decimals; Reset Defaults
        // brings back 0.001 and a batch size of 32.
        assertEquals(0.003f, config.getLearningRate(), 1e-6);
        assertTrue(frame().contains("Learning Rate: 0.0030"));
        click("Reset Defaults");
        assertEquals(0.001f, config.getLearningRate(), 1e-6);
        assertEquals(32, config.getBatchSize());
    }

    @Test
    void modelScreenCreatesLoadsAndDeletesModelFiles() throws Exception {
        // Saving first makes sure default_model exists on disk, so the screen lists it.
        models.saveModel();
        key(GLFW.GLFW_KEY_R);
        click("Model Management");
        assertTrue(frame().contains("default_model"));
        click("default_model"); // the new model, listed above it, leaves this selection as it was
        // New Model writes a file named with the reinforcemc_ prefix and makes it the current
        // model.
        click("New Model");
        String created = models.getFileManager().getCurrentModelName();
        File createdFile = new File(gameDir, "mods/reinforcemc/models/" + created + ".pt");
        assertTrue(created.startsWith("reinforcemc_") && createdFile.isFile());

        // Load takes the selection that stayed on default_model, and both the file manager and the
        // main config switch to it.
        click("Load");
        assertEquals("default_model", models.getFileManager().getCurrentModelName());
        assertEquals("default_model", ReinforceMC.getConfigManager().getMainConfig().getCurrentModel());
        click(created);
        // Deleting the selected created model removes both its file and its row.
        click("Delete");
        assertFalse(createdFile.exists() || frame().contains(created));
        // Later saves go to the loaded model's file.
        models.saveModel();
        // The save after loading must not write back into the deleted file.
        assertFalse(createdFile.exists());

        // With more than seven models, the list area's last 10 pixels below the seventh row select nothing.
        File[] extra = IntStream.range(0, 8).mapToObj(i -> new File(gameDir, "mods/reinforcemc/models/m" + i + ".pt")).toArray(File[]::new);
        // Eight extra empty files give more models than the list's seven rows.
        for (File file : extra) file.createNewFile();
        // A new screen lists the files now present, including the extras.
        mc.func_147108_a(new ModelManagementScreen(null));
        press(mc.field_71462_r, 60, 80 + 145);
        assertTrue(frame().contains("No model selected"));
        // The extra files are removed so later listings are unaffected.
        for (File file : extra) file.delete();
    }

    @Test
    void performanceMonitorFillsSectionsWhileTraining() throws Exception {
        // Training runs at least two steps, so the monitor has data for its sections.
        engine.startTraining();
        assertTrue(tickUntil(() -> engine.getEpisodeManager().getCurrentSteps() >= 2, 3000));
        key(GLFW.GLFW_KEY_R);
        click("Performance Monitor");
        // One tick after opening lets the screen take in current statistics before the frame is
        // read.
        Main.tick();
        List<String> shown = frame();
        assertTrue(shown.contains("Action Distribution") && shown.stream().anyMatch(line -> line.startsWith("Status: Training")));
        assertTrue(shown.stream().anyMatch(line -> line.startsWith("Movement: ") || line.startsWith("Camera: ")));
        // The frame time is the real time between two frames, here at least 30 ms.
        Thread.sleep(30);
        String frameTime = frame().stream().filter(line -> line.startsWith("Frame Time: ")).findFirst().orElseThrow();
        // substring(12) skips the 12 characters of "Frame Time: ", and the value ends before "ms".
        // A comma decimal separator from the locale becomes a dot, so "Frame Time: 31,5ms" parses
        // as 31.5.
        assertTrue(Float.parseFloat(frameTime.substring(12, frameTime.indexOf("ms")).replace(',', '.')) >= 30f, frameTime);
        // Reset Stats clears the step count. Auto-Update is then toggled off, and Update Now must
        // still refresh the status line.
        click("Reset Stats");
        assertEquals(0, engine.getEpisodeManager().getCurrentSteps());
        click("Auto-Update");
        assertTrue(frame().contains("Auto-Update: OFF"));
        click("Update Now");
        assertTrue(frame().stream().anyMatch(line -> line.startsWith("Status: Training")));
    }

    @Test
    void averageEpisodeTimeIsTheMeanIntervalBetweenEpisodes() throws Exception {
        PerformanceStatistics stats = PerformanceStatistics.getInstance();
        stats.resetStatistics();
        // Each call records one episode; a mean interval needs two episodes, here at least 200 ms
        // apart.
        stats.updateEpisodeStats(10, 1f);
        Thread.sleep(200);
        stats.updateEpisodeStats(10, 1f); // two episodes, one interval of at least 200 ms
        assertTrue(stats.getAverageEpisodeTimeMs() >= 200, stats.getFormattedEpisodeTime());
    }

    @Test
    void dexlandPausesForThePearlAndResumesAfterTitleFive() throws Exception {
        DexlandDuelsManager dexland = DexlandDuelsManager.getInstance();
        dexland.setEnabled(true);
        try {
            // Slot 0 holds another item and slot 1 the item the mode uses. The wait below lets the
            // player's check on the slot-1 item clear, for up to 10 s, before training starts.
            mc.field_71439_g.field_71071_by.func_70299_a(0, new ItemStack(Items.field_151111_aL, 1));
            mc.field_71439_g.field_71071_by.func_70299_a(1, new ItemStack(Items.field_151079_bi, 1));
            assertTrue(tickUntil(() -> !mc.field_71439_g.func_184811_cZ().func_185141_a(Items.field_151079_bi), 10000));
            engine.startTraining();
            // Training must use up slot 1. The mode then pauses training itself, leaving slot 1
            // selected and the badge at RL PAUSE.
            assertTrue(tickUntil(() -> mc.field_71439_g.field_71071_by.func_70301_a(1).func_190926_b(), 10000));
            assertTrue(engine.getExecutionManager().isPaused() && dexland.isTrainingPausedByDexland());
            assertEquals(1, mc.field_71439_g.field_71071_by.field_70461_c);
            assertTrue(frame().contains("RL PAUSE"));

            // Shows a title of "5" with no fade in or out and a stay of 40 ticks.
            mc.field_71456_v.func_238452_a_(new StringTextComponent("5"), null, 0, 40, 0);
            long shown = System.currentTimeMillis();
            // The title stays 40 ticks and each poll that still sees it restarts the 1 s wait.
            assertTrue(tickUntil(engine::isRunning, 10000));
            // Resuming must come at least 1 s after the title appeared.
            assertTrue(System.currentTimeMillis() - shown >= 1000);
        } finally {
            // Disabled in finally so later training is not paused by the mode.
            dexland.setEnabled(false);
        }
    }

    @Test
    void episodeEndsAtMaxLengthOrOnARewardBeyondTheLimits() {
        RLEpisodeManager episodes = engine.getEpisodeManager();
        // From a reset episode, max - 1 increments leave it one step short of the maximum.
        episodes.resetEpisode();
        int max = TrainingConfiguration.getInstance().getMaxEpisodeLength();
        for (int i = 1; i < max; i++) {
            episodes.incrementEpisodeSteps();
        }
        assertFalse(episodes.shouldEndEpisode(0f));
        // The reward limits -50 and 100 are inclusive; only values past them, such as -50.5 or
        // 100.5, end the episode.
        assertFalse(episodes.shouldEndEpisode(-50f) || episodes.shouldEndEpisode(100f));
        assertTrue(episodes.shouldEndEpisode(-50.5f) && episodes.shouldEndEpisode(100.5f));
        // The increment that reaches max ends the episode at any reward, and a reset clears that
        // again.
        episodes.incrementEpisodeSteps();
        assertTrue(episodes.shouldEndEpisode(0f));
        episodes.resetEpisode();
        assertFalse(episodes.shouldEndEpisode(0f));
    }

    @Test
    void scaledTimeFollowsTheSpeedMultiplier() {
        TimeManager time = TimeManager.getInstance();
        time.setSpeedMultiplier(2.0f);
        long before = System.currentTimeMillis();
        // With a multiplier of 2, the scaled time must lie between twice the clock read before the
        // call and twice the clock read after it. reset sets the shared manager back for later
        // tests.
        long scaled = time.getScaledCurrentTime();
        assertTrue(scaled >= 2 * before && scaled <= 2 * System.currentTimeMillis(), "scaled " + scaled);
        time.reset();
    }

    @Test
    void selectedActionsAreAlwaysExecutableIndices() {
        int actions = engine.getActionExecutor().getValidatedActionCount();
        // Three outputs: all zeros, where every action ties; all NaN; and a real prediction for a
        // zero 102-value input.
        float[][] outputs = {new float[actions], new float[actions], models.predict(new float[102])};
        Arrays.fill(outputs[1], Float.NaN);
        for (float[] output : outputs) {
            // Repeated fifty times, so a selection that varies between calls is checked more than
            // once; every draw must be a valid index.
            for (int i = 0; i < 50; i++) {
                int selected = models.selectAction(output);
                assertTrue(selected >= 0 && selected < actions, "selected " + selected);
            }
        }
        // An all-zero output gives an action intensity of exactly 0.
        assertEquals(0f, engine.getEpisodeManager().getActionIntensity(actions, outputs[0]));
    }

    @Test
    void savedModelLoadsBackWithItsWeightsNameAndBatchSize() {
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        NeuralNetwork network = models.getNeuralNetwork();
        // Batch size 40 is saved with the model. Both a weight and the batch size are changed
        // afterwards, so the load must restore each.
        config.setBatchSize(40);
        models.saveModelAs("roundtrip");
        float saved = network.weights3[0][0];
        network.weights3[0][0] += 1f;
        config.setBatchSize(64);

        assertTrue(models.loadModelFrom("roundtrip"));
        assertEquals(saved, network.weights3[0][0]);
        assertEquals(40, config.getBatchSize());
        assertEquals("roundtrip", models.getFileManager().getCurrentModelName());
        // A missing model reports false and leaves the current name as it was.
        assertFalse(models.loadModelFrom("missing"));
        assertEquals("roundtrip", models.getFileManager().getCurrentModelName());
        // Puts the name and batch size back to default_model and 32 for later tests.
        models.getFileManager().setCurrentModelName("default_model");
        config.setBatchSize(32);
    }

    @Test
    void inputChangeClearsOldStatesAndTrainingGoesOnWithTheNewSize() throws Exception {
        NeuralNetworkTrainer trainer = models.getTrainer();
        // Twenty steps on the 102-value input, cycling through actions 0 to 12, followed by a wait
        // until the trainer has stepped and has no pending task.
        for (int i = 0; i < 20; i++) {
            models.trainStep(new float[102], i % 13, 0.1f, new float[102], false);
        }
        assertTrue(tickUntil(() -> trainer.getOptimizerStep() > 0 && trainer.getPendingTrainingTasks() == 0, 3000));
        ConfigManager.MainConfig config = ReinforceMC.getConfigManager().getMainConfig();
        try {
            // Switching to input type 3 rebuilds a wider network and empties the experience
            // buffer, whose stored states have the old length.
            config.setInputType(3); // coordinates + trackers
            models.updateNetworkConfiguration();
            int size = models.getNeuralNetwork().getTotalInputSize();
            assertTrue(size > 102);
            assertEquals(0, models.getExperienceBuffer().getCurrentSize());

            int batches = trainer.getOptimizerStep();
            // Snapshots of the output weights and of two bias vectors, used to show that training
            // changes every layer and not only the inputs.
            float[][] outputWeights = models.getNeuralNetwork().cloneMatrix(models.getNeuralNetwork().weights3);
            float[][] biases = {models.getNeuralNetwork().biases1.clone(), models.getNeuralNetwork().biases3.clone()};
            for (int i = 0; i < 20; i++) {
                float[] state = new float[size];
                state[i] = 1f;
                // One-hot states of the new size, with rewards alternating +1 and -1; each state
                // is passed as both the current and the next state.
                models.trainStep(state, i % 13, i % 2 == 0 ? 1f : -1f, state, false);
            }
            assertTrue(tickUntil(() -> trainer.getOptimizerStep() > batches && !trainer.isCurrentlyTraining(), 3000));
            assertFalse(Arrays.deepEquals(outputWeights, models.getNeuralNetwork().weights3), "the whole network learns");
            assertFalse(Arrays.equals(biases[0], models.getNeuralNetwork().biases1) || Arrays.equals(biases[1], models.getNeuralNetwork().biases3), "biases too");
            assertTrue(models.predict(new float[size])[0] > 0f);
            // Saved under the wider input, so the load after the type is restored can be checked
            // for the mismatch.
            models.saveModelAs("wide");
        } finally {
            config.setInputType(1);
            models.updateNetworkConfiguration();
        }
        // A model saved under the wider input is not loaded into the narrower network, nor made current
        float kept = models.getNeuralNetwork().weights1[0][0];
        // The load returns false, and weights1 of the restored network keeps its value.
        assertFalse(models.loadModelFrom("wide"));
        assertEquals(kept, models.getNeuralNetwork().weights1[0][0]);
        assertEquals("default_model", models.getFileManager().getCurrentModelName());

        // Nor is data with wider hidden layers, or with a matrix shorter than its rows and columns
        NeuralNetwork network = models.getNeuralNetwork();
        NetworkDataManager manager = new NetworkDataManager();
        int actions = network.getOutputSize();
        // Two data sets are built. One has hidden layers 300 and 200 wide. The other is the
        // network's own data with weights3Flat cut to 10 values. loadFromData must reject each one
        // and leave weights3 untouched.
        NetworkDataManager.NetworkData wider = manager.exportData(new float[network.getTotalInputSize()][300], new float[300],
                new float[300][200], new float[200], new float[200][actions], new float[actions], actions);
        NetworkDataManager.NetworkData cut = network.exportData();
        cut.weights3Flat = Arrays.copyOf(cut.weights3Flat, 10);
        float[][] outputWeights = network.cloneMatrix(network.weights3);
        for (NetworkDataManager.NetworkData data : List.of(wider, cut)) {
            assertFalse(manager.loadFromData(data, network.weights1, network.biases1, network.weights2, network.biases2,
                    network.weights3, network.biases3, actions));
            assertTrue(Arrays.deepEquals(outputWeights, network.weights3));
        }
    }
}
