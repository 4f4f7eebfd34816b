package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.config.AvailableKeysConfig;
import ai.elvania.reinforcemc.core.ConfigManager;
import ai.elvania.reinforcemc.core.RLEngine;

import com.google.gson.Gson;
import com.mojang.blaze3d.matrix.MatrixStack;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * Экран доступных клавиш: какие клавиши и действия может использовать агент, пользовательские
 * действия (наведение, жемчуг, AUTOMANCE) с их настройками и одновременные действия.
 * Edits a working copy; Save writes it to config.json and the agent's action set follows.
 */
public class AvailableKeysScreen extends Screen {
    private static final Gson GSON = new Gson();
    private static final int BUTTON_HEIGHT = 20;
    private static final int KEY_WIDTH = 80;
    private static final int COLUMN_WIDTH = 155;
    private static final int ROW = 24;

    private final Screen parent;
    /**
     * Working copy, changed by the buttons; the config gets a copy of it on Save
     */
    private final AvailableKeysConfig working;
    /** Label of every button, re-read after each click */
    private final Map<Button, Supplier<String>> labels = new LinkedHashMap<>();

    public AvailableKeysScreen(Screen parent) {
        super(new TranslationTextComponent("gui.reinforcemc.available_keys"));
        this.parent = parent;
        ConfigManager configManager = ReinforceMC.getConfigManager();
        this.working = configManager != null
            ? copyOf(configManager.getMainConfig().getAvailableKeysConfig()) : new AvailableKeysConfig();
    }

    private static AvailableKeysConfig copyOf(AvailableKeysConfig config) {
        return GSON.fromJson(GSON.toJson(config), AvailableKeysConfig.class);
    }

    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        labels.clear();
        AvailableKeysConfig c = working;

        // Клавиши и камера: сетка по 5 в ряд
        int gridX = this.field_230708_k_ / 2 - (KEY_WIDTH * 5 + 5 * 4) / 2;
        int y = 45;
        String[] names = { "W", "A", "S", "D", "Space", "Shift", "Ctrl", "LMB", "RMB", "Look up", "Look down", "Look left", "Look right" };
        BooleanSupplier[] getters = { c::isKeyW, c::isKeyA, c::isKeyS, c::isKeyD, c::isKeySpace, c::isKeyShift, c::isKeyCtrl,
            c::isMouseLeft, c::isMouseRight, c::isLookUp, c::isLookDown, c::isLookLeft, c::isLookRight };
        List<Consumer<Boolean>> setters = Arrays.asList(c::setKeyW, c::setKeyA, c::setKeyS, c::setKeyD,
            c::setKeySpace, c::setKeyShift, c::setKeyCtrl, c::setMouseLeft, c::setMouseRight,
            c::setLookUp, c::setLookDown, c::setLookLeft, c::setLookRight);
        for (int i = 0; i < names.length; i++) {
            addToggle(gridX + (i % 5) * (KEY_WIDTH + 5), y + (i / 5) * ROW, KEY_WIDTH, names[i], getters[i], setters.get(i));
        }

        // Пользовательские действия: две колонки
        int left = this.field_230708_k_ / 2 - COLUMN_WIDTH - 5;
        int right = this.field_230708_k_ / 2 + 5;
        y = 45 + ROW * 3 + 15;
        addToggle(left, y, COLUMN_WIDTH, "Aim player", c::isAimAtNearestPlayerEnabled, c::setAimAtNearestPlayerEnabled);
        addToggle(right, y, COLUMN_WIDTH, "Player anti-cheat", c::isAimPlayerAntiCheatBypass, c::setAimPlayerAntiCheatBypass);
        y += ROW;
        addToggle(left, y, COLUMN_WIDTH, "Aim mob", c::isAimAtNearestMobEnabled, c::setAimAtNearestMobEnabled);
        addToggle(right, y, COLUMN_WIDTH, "Mob anti-cheat", c::isAimMobAntiCheatBypass, c::setAimMobAntiCheatBypass);
        y += ROW;
        addToggle(left, y, COLUMN_WIDTH, "Smart Auto Pearl", c::isSmartAutoPearlEnabled, c::setSmartAutoPearlEnabled);
        addToggle(right, y, COLUMN_WIDTH, "AUTOMANCE", c::isAutoManceEnabled, c::setAutoManceEnabled);
        y += ROW;
        // Числовые значения перебираются по кругу: дистанция 5-40 шагом 5, задержка 250-3000 мс
        // шагом 250, одновременных действий 1-9
        addButton(left, y, COLUMN_WIDTH, () -> String.format("Pearl distance: %.0f", c.getSmartAutoPearlDistance()),
            () -> c.setSmartAutoPearlDistance(c.getSmartAutoPearlDistance() >= 40.0f ? 5.0f : c.getSmartAutoPearlDistance() + 5.0f));
        addButton(right, y, COLUMN_WIDTH, () -> "Pearl delay: " + c.getSmartAutoPearlDelay() + " ms",
            () -> c.setSmartAutoPearlDelay(c.getSmartAutoPearlDelay() >= 3000 ? 250 : c.getSmartAutoPearlDelay() + 250));
        y += ROW;
        addToggle(left, y, COLUMN_WIDTH, "Simultaneous", c::isSimultaneousActionsEnabled, c::setSimultaneousActionsEnabled);
        addButton(right, y, COLUMN_WIDTH, () -> "Max simultaneous: " + c.getMaxSimultaneousActions(),
            () -> c.setMaxSimultaneousActions(c.getMaxSimultaneousActions() >= 9 ? 1 : c.getMaxSimultaneousActions() + 1));
        y += ROW + 10;

        // Сохранение и возврат
        this.func_230480_a_(new Button(left, y, COLUMN_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.save"), button -> this.saveConfiguration()));
        this.func_230480_a_(new Button(right, y, COLUMN_WIDTH, BUTTON_HEIGHT,
            new TranslationTextComponent("gui.reinforcemc.back"), button -> this.field_230706_i_.func_147108_a(this.parent)));
    }

    private void addToggle(int x, int y, int width, String name, BooleanSupplier getter, Consumer<Boolean> setter) {
        addButton(x, y, width, () -> name + ": " + (getter.getAsBoolean() ? "ON" : "OFF"),
            () -> setter.accept(!getter.getAsBoolean()));
    }

    private void addButton(int x, int y, int width, Supplier<String> label, Runnable onPress) {
        Button button = this.func_230480_a_(new Button(x, y, width, BUTTON_HEIGHT, new StringTextComponent(label.get()), b -> {
            onPress.run();
            labels.forEach((other, text) -> other.func_238482_a_(new StringTextComponent(text.get())));
        }));
        labels.put(button, label);
    }

    /**
     * Writes a copy of the working config to config.json and reloads the agent's action set
     */
    private void saveConfiguration() {
        ConfigManager configManager = ReinforceMC.getConfigManager();
        if (configManager == null) {
            return;
        }
        configManager.getMainConfig().setAvailableKeysConfig(copyOf(working));
        configManager.saveMainConfig();
        RLEngine rlEngine = ReinforceMC.getRLEngine();
        if (rlEngine != null && rlEngine.getActionExecutor() != null) {
            rlEngine.getActionExecutor().refreshConfiguration();
        }
        ReinforceMC.LOGGER.info("Available keys configuration saved");
    }

    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        this.func_230446_a_(matrixStack);
        func_238472_a_(matrixStack, this.field_230712_o_, this.field_230704_d_, this.field_230708_k_ / 2, 15, 0xFFFFFF);

        RLEngine rlEngine = ReinforceMC.getRLEngine();
        String status = rlEngine != null && rlEngine.getActionExecutor() != null
            ? "Agent actions: " + rlEngine.getActionExecutor().getActionCount() : "RL Engine not initialized";
        func_238471_a_(matrixStack, this.field_230712_o_, status, this.field_230708_k_ / 2, 30, 0xAAAAAA);
        func_238471_a_(matrixStack, this.field_230712_o_, "\u00a76Custom actions", this.field_230708_k_ / 2, 45 + ROW * 3 + 3, 0xFFD700);

        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }

    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
