/*
 * Builds a screen with one centred column of controls for a DeepSeek model setup, a Telegram bot
 * and a Baritone stop command, and returns to the screen it was opened from. Most controls read or
 * flip a setting on the shared DeepSeekConfig, TelegramWrapper or BaritoneIntegration instances
 * and then rebuild their own label through a matching get…Text and update… pair. Feedback goes to
 * the local player as chat messages, and only when field_71439_g is non-null. The Telegram recheck
 * and the DeepSeek connection test run on CompletableFuture worker threads, so the click never
 * waits for them.
 */
package ai.elvania.reinforcemc.gui.screens;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.baritone.BaritoneIntegration;
import ai.elvania.reinforcemc.deepseek.DeepSeekConfig;
import ai.elvania.reinforcemc.deepseek.DeepSeekModel;
import ai.elvania.reinforcemc.telegram.TelegramWrapper;

import com.mojang.blaze3d.matrix.MatrixStack;

import net.minecraft.client.gui.screen.Screen;
import net.minecraft.client.gui.widget.button.Button;
import net.minecraft.util.text.StringTextComponent;
import net.minecraft.util.text.TranslationTextComponent;

/**
 * GUI экран для управления DeepSeek + Baritone
 */
public class DeepSeekBaritoneScreen extends Screen {
    
    /**
     * The screen shown before this one; both the back button and func_231175_as__ switch back to
     * it.
     */
    private final Screen lastScreen;
    /**
     * Set once in the constructor from the singleton, so every control on this screen acts on the
     * same instance.
     */
    private BaritoneIntegration baritone;
    private DeepSeekConfig deepSeekConfig;
    private TelegramWrapper telegramWrapper;
    /**
     * Kept as a field so updateTelegramButton can relabel it later; it stays null until the
     * widgets are built, which is why the update methods check for null first.
     */
    private Button telegramButton;
    /** Read once when the screen is built: each check posts its warnings to the chat. */
    private boolean telegramConfigured;
    /**
     * Relabelled by updateModelSelectionButton after each click, which also shows or hides
     * customModelField to match the selected model.
     */
    private Button modelSelectionButton;
    /**
     * Its label and enabled state depend on the selected model as well as the config flag, so a
     * model change must refresh it too.
     */
    private net.minecraft.client.gui.widget.button.Button thoughtProcessButton;
    private net.minecraft.client.gui.widget.button.Button dynamicPromptButton;
    /**
     * Holds the custom model ID; updateModelSelectionButton reads it without a null check, so it
     * must be assigned before that method first runs.
     */
    private net.minecraft.client.gui.widget.TextFieldWidget customModelField;
    
    /**
     * Only stores references here; no widget exists until the layout override runs, so the update
     * methods are no-ops until then.
     */
    public DeepSeekBaritoneScreen(Screen lastScreen) {
        super(new StringTextComponent("DeepSeek + Baritone"));
        this.lastScreen = lastScreen;
        this.baritone = BaritoneIntegration.getInstance();
        this.deepSeekConfig = DeepSeekConfig.getInstance();
        this.telegramWrapper = TelegramWrapper.getInstance();
    }
    
    /**
     * Lays out eleven buttons and one text field at the same x, each a fixed distance below
     * startY, and wires each click handler to the config or wrapper it changes.
     */
    @Override
    protected void func_231160_c_() {
        super.func_231160_c_();
        
        // Example: with a width of 640 and a height of 480, centerX is 320, each control spans x
        // 220 to 420, and startY is 180, so the rows sit at y 180, 210, 235 and so on to the back
        // button at 435.
        int buttonWidth = 200;
        int buttonHeight = 20;
        int centerX = this.field_230708_k_ / 2;
        int startY = this.field_230709_l_ / 2 - 60; // Смещаем блок кнопок на 60px вверх от центра
        
        // Кнопка экстренной остановки
        this.func_230480_a_(new Button(centerX - buttonWidth / 2, startY, buttonWidth, buttonHeight,
            new StringTextComponent("§c§lEmergency Stop"),
            button -> {
                // The stop call sits inside the player check, so with no player present the click
                // does nothing at all, not even the stop.
                if (this.field_230706_i_.field_71439_g != null) {
                    baritone.stop();
                    this.field_230706_i_.field_71439_g.func_145747_a(
                        new StringTextComponent("§c[DeepSeek + Baritone] §fEmergency stop executed!"),
                        this.field_230706_i_.field_71439_g.func_110124_au()
                    );
                    ReinforceMC.LOGGER.info("Emergency stop executed from DeepSeek + Baritone GUI");
                }
            }));
        
        // Индикатор и кнопка Telegram
        this.telegramConfigured = telegramWrapper.isConfigured();
        // Its label comes from getTelegramButtonText, which reads telegramConfigured, so that
        // field has to be set first.
        this.telegramButton = new Button(centerX - buttonWidth / 2, startY + 30, buttonWidth, buttonHeight,
            getTelegramButtonText(),
            button -> {
                // When the dependencies are missing, the handler only prints two hints and returns
                // before updateTelegramButton; the per-frame refresh in the render method updates
                // the label anyway.
                if (!telegramWrapper.isAvailable()) {
                    // Если Telegram недоступен, показываем сообщение и даем возможность проверить
                    if (this.field_230706_i_.field_71439_g != null) {
                        this.field_230706_i_.field_71439_g.func_145747_a(
                            new StringTextComponent("§c[Telegram] §fТелеграм недоступен - отсутствуют зависимости"),
                            this.field_230706_i_.field_71439_g.func_110124_au()
                        );
                        this.field_230706_i_.field_71439_g.func_145747_a(
                            new StringTextComponent("§e[Telegram] §fПроверьте логи для деталей или попробуйте кнопку 'Перепроверить API'"),
                            this.field_230706_i_.field_71439_g.func_110124_au()
                        );
                    }
                    return;
                }
                
                // The same button both starts and stops the bot, choosing by the current running
                // state.
                if (telegramWrapper.isRunning()) {
                    // Останавливаем бота
                    telegramWrapper.stopBot();
                            // isRunning is checked again right after stopBot, so the message
                            // reports the state the wrapper actually ended in rather than assuming
                            // the stop worked.
                            if (this.field_230706_i_.field_71439_g != null) {
                        // Проверяем статус после остановки
                        if (!telegramWrapper.isRunning()) {
                            this.field_230706_i_.field_71439_g.func_145747_a(
                                new StringTextComponent("§c[Telegram] §fБот остановлен"),
                                this.field_230706_i_.field_71439_g.func_110124_au()
                            );
                        } else {
                            this.field_230706_i_.field_71439_g.func_145747_a(
                                new StringTextComponent("§c[Telegram] §fОшибка остановки бота"),
                                this.field_230706_i_.field_71439_g.func_110124_au()
                            );
                        }
                    }
                } else {
                    // Запускаем бота
                    telegramWrapper.startBot();
                            // As with the stop branch, success is judged by isRunning after
                            // startBot, not by any return value.
                            if (this.field_230706_i_.field_71439_g != null) {
                        // Проверяем статус после запуска
                        if (telegramWrapper.isRunning()) {
                            this.field_230706_i_.field_71439_g.func_145747_a(
                                new StringTextComponent("§a[Telegram] §fБот успешно запущен"),
                                this.field_230706_i_.field_71439_g.func_110124_au()
                            );
                        } else {
                            this.field_230706_i_.field_71439_g.func_145747_a(
                                new StringTextComponent("§c[Telegram] §fОшибка запуска бота. Проверьте настройки."),
                                this.field_230706_i_.field_71439_g.func_110124_au()
                            );
                        }
                    }
                }
                // Обновляем кнопку после любого действия
                updateTelegramButton();
            });
        this.func_230480_a_(this.telegramButton);
        
        // Кнопка перепроверки доступности Telegram API
        this.func_230480_a_(new Button(centerX - buttonWidth / 2, startY + 55, buttonWidth, buttonHeight,
            new StringTextComponent("§6Перепроверить Telegram API"),
            button -> {
                // The notice goes out on the click thread before the future starts, so the player
                // sees a reply at once even if the recheck is slow.
                if (this.field_230706_i_.field_71439_g != null) {
                    this.field_230706_i_.field_71439_g.func_145747_a(
                        new StringTextComponent("§e[Telegram] §fПерепроверка доступности Telegram API..."),
                        this.field_230706_i_.field_71439_g.func_110124_au()
                    );
                }
                
                // Асинхронно перепроверяем доступность
                java.util.concurrent.CompletableFuture.runAsync(() -> {
                    // The recheck runs on a common pool worker thread. The chat messages and
                    // updateTelegramButton are handed to the game thread, which draws the button.
                    telegramWrapper.recheckAvailability();
                    
                    this.field_230706_i_.execute(() -> {
                        if (this.field_230706_i_.field_71439_g != null) {
                            if (telegramWrapper.isAvailable()) {
                                this.field_230706_i_.field_71439_g.func_145747_a(
                                    new StringTextComponent("§a[Telegram] §f✅ Telegram API доступен!"),
                                    this.field_230706_i_.field_71439_g.func_110124_au()
                                );
                            } else {
                                this.field_230706_i_.field_71439_g.func_145747_a(
                                    new StringTextComponent("§c[Telegram] §f❌ Telegram API недоступен. Проверьте логи."),
                                    this.field_230706_i_.field_71439_g.func_110124_au()
                                );
                            }
                        }
                    
                        // Обновляем кнопку
                        updateTelegramButton();
                    });
                });
            }));
        
        // Кнопка статуса DeepSeek API
        String deepSeekStatus = this.deepSeekConfig.getOpenRouterApiKey().isEmpty() ? 
            "Не настроен" : "Настроен";
        
        // The configured or not configured label is worked out once, when the layout is built, and
        // its click handler is empty, so the label changes only when the screen is built again.
        this.func_230480_a_(new Button(centerX - buttonWidth / 2, startY + 80, buttonWidth, buttonHeight,
            new StringTextComponent("§7DeepSeek: " + deepSeekStatus),
            button -> {
            }));
        
        // Кнопка тестирования API подключения
        this.func_230480_a_(new Button(centerX - buttonWidth / 2, startY + 105, buttonWidth, buttonHeight,
            new StringTextComponent("§6Тест DeepSeek API"),
            button -> {
                // An empty key stops the test before a client is created or any thread starts, and
                // the player is told which command sets the key.
                if (this.deepSeekConfig.getOpenRouterApiKey().isEmpty()) {
                    if (this.field_230706_i_.field_71439_g != null) {
                        this.field_230706_i_.field_71439_g.func_145747_a(
                            new StringTextComponent("§c[DeepSeek] §fСначала настройте API ключ: /openrouter <key>"),
                            this.field_230706_i_.field_71439_g.func_110124_au()
                        );
                    }
                    return;
                }
                
                if (this.field_230706_i_.field_71439_g != null) {
                    this.field_230706_i_.field_71439_g.func_145747_a(
                        new StringTextComponent("§e[DeepSeek] §fТестирование API подключения..."),
                        this.field_230706_i_.field_71439_g.func_110124_au()
                    );
                }
                
                // Тестируем API подключение асинхронно
                ai.elvania.reinforcemc.deepseek.DeepSeekAPIClient client = 
                    new ai.elvania.reinforcemc.deepseek.DeepSeekAPIClient();
                
                // A new DeepSeekAPIClient is made per click, and testConnection runs off the click
                // thread; its boolean picks the success or failure message.
                java.util.concurrent.CompletableFuture.runAsync(() -> {
                    try {
                        boolean success = client.testConnection();
                        
                        if (this.field_230706_i_.field_71439_g != null) {
                            if (success) {
                                this.field_230706_i_.field_71439_g.func_145747_a(
                                    new StringTextComponent("§a[DeepSeek] §f✅ API тест успешен!"),
                                    this.field_230706_i_.field_71439_g.func_110124_au()
                                );
                            } else {
                                this.field_230706_i_.field_71439_g.func_145747_a(
                                    new StringTextComponent("§c[DeepSeek] §f❌ API тест неудачен. Проверьте настройки."),
                                    this.field_230706_i_.field_71439_g.func_110124_au()
                                );
                            }
                        }
                    } catch (Exception ex) {
                        // Any exception from the test ends up here; its getMessage text is
                        // appended to the message, and Java string concatenation turns a null
                        // message into the word null.
                        if (this.field_230706_i_.field_71439_g != null) {
                            this.field_230706_i_.field_71439_g.func_145747_a(
                                new StringTextComponent("§c[DeepSeek] §f❌ Ошибка теста: " + ex.getMessage()),
                                this.field_230706_i_.field_71439_g.func_110124_au()
                            );
                        }
                    }
                });
            }));
        
        // Кнопка выбора модели DeepSeek
        this.modelSelectionButton = new Button(centerX - buttonWidth / 2, startY + 130, buttonWidth, buttonHeight,
            getModelSelectionButtonText(),
            button -> {
                // Cycles through DeepSeekModel.values() in declaration order and wraps at the end;
                // with three constants, ordinal 2 gives (2 + 1) % 3 = 0, back to the first.
                DeepSeekModel currentModel = this.deepSeekConfig.getSelectedModel();
                DeepSeekModel[] models = DeepSeekModel.values();
                
                // Переключаемся на следующую модель в списке
                int nextIndex = (currentModel.ordinal() + 1) % models.length;
                DeepSeekModel newModel = models[nextIndex];
                
                // The new model is stored first because both update calls read it back from the
                // config; the thought-process button is refreshed because whether thinking is
                // supported depends on the model.
                this.deepSeekConfig.setSelectedModel(newModel);
                updateModelSelectionButton();
                updateThoughtProcessButton();
                
                if (this.field_230706_i_.field_71439_g != null) {
                    this.field_230706_i_.field_71439_g.func_145747_a(
                        new StringTextComponent("§a[DeepSeek] §fМодель изменена на: " + newModel.getDisplayText()),
                        this.field_230706_i_.field_71439_g.func_110124_au()
                    );
                }
            });
        this.func_230480_a_(this.modelSelectionButton);
        
        // Кнопка включения/выключения отображения процесса рассуждения
        this.thoughtProcessButton = new Button(centerX - buttonWidth / 2, startY + 155, buttonWidth, buttonHeight,
            getThoughtProcessButtonText(),
            button -> {
                // Flips the stored flag and reads it back through updateThoughtProcessButton; the
                // chat word is picked from !current, which is the new value.
                boolean current = this.deepSeekConfig.isShowThoughtProcess();
                this.deepSeekConfig.setShowThoughtProcess(!current);
                updateThoughtProcessButton();
                
                if (this.field_230706_i_.field_71439_g != null) {
                    String status = !current ? "включено" : "отключено";
                    this.field_230706_i_.field_71439_g.func_145747_a(
                        new StringTextComponent("§a[DeepSeek] §fОтображение процесса рассуждения: " + status),
                        this.field_230706_i_.field_71439_g.func_110124_au()
                    );
                }
            });
        this.func_230480_a_(this.thoughtProcessButton);
        
        // Поле для ввода пользовательского ID модели
        this.customModelField = new net.minecraft.client.gui.widget.TextFieldWidget(
            this.field_230712_o_, 
            centerX - buttonWidth / 2, 
            startY + 180, 
            buttonWidth, 
            buttonHeight,
            new StringTextComponent("Custom Model")
        );
        this.customModelField.func_146203_f(128);
        this.customModelField.func_146180_a(this.deepSeekConfig.getCustomModelId());
        
        this.customModelField = new net.minecraft.client.gui.widget.TextFieldWidget(
            this.field_230712_o_, 
            centerX - buttonWidth / 2, 
            startY + 180, 
            buttonWidth, 
            buttonHeight,
            new StringTextComponent("Custom Model")
        );
        this.customModelField.func_146203_f(128);
        this.customModelField.func_146180_a(this.deepSeekConfig.getCustomModelId());
        
        // Сохраняем изменения ID модели в конфиг
        this.customModelField.func_212954_a(this.deepSeekConfig::setCustomModelId);
        
        // Each edit in the field is written straight to the config through setCustomModelId, but
        // the model button's label, which shows that ID, is rebuilt only on a model click or a
        // fresh layout.
        this.func_230480_a_(this.customModelField);
        
        // Кнопка переключения использования динамического промпта
        this.dynamicPromptButton = new Button(centerX - buttonWidth / 2, startY + 205, buttonWidth, buttonHeight,
            getDynamicPromptButtonText(),
            button -> {
                // Same toggle as the thought-process flag; this button is never disabled, so it
                // works whatever model is selected.
                boolean current = this.deepSeekConfig.shouldUseDynamicPrompt();
                this.deepSeekConfig.setUseDynamicPrompt(!current);
                updateDynamicPromptButton();
                
                if (this.field_230706_i_.field_71439_g != null) {
                    String status = !current ? "включен" : "отключен";
                    this.field_230706_i_.field_71439_g.func_145747_a(
                        new StringTextComponent("§a[DeepSeek] §fДинамический промпт: " + status),
                        this.field_230706_i_.field_71439_g.func_110124_au()
                    );
                }
            });
        this.func_230480_a_(this.dynamicPromptButton);
        
        // Обновляем состояние кнопок при инициализации
        updateModelSelectionButton();
        // These refreshes run only after customModelField and all three buttons exist, so that the
        // field's visibility and the thought-process enabled state match the stored config from
        // the first frame.
        updateThoughtProcessButton();
        updateDynamicPromptButton();
        
        // Информация о возможностях
        this.func_230480_a_(new Button(centerX - buttonWidth / 2, startY + 230, buttonWidth, buttonHeight,
            new StringTextComponent("§eИспользуйте /tgtoken и /openrouter"),
            button -> {
                // Информационная кнопка
            }));
        
        // Кнопка "Назад"
        this.func_230480_a_(new Button(centerX - buttonWidth / 2, startY + 255, buttonWidth, buttonHeight,
            new TranslationTextComponent("gui.back"),
            button -> this.field_230706_i_.func_147108_a(lastScreen)));
    }
    
    @Override
    public void func_230430_a_(MatrixStack matrixStack, int mouseX, int mouseY, float partialTicks) {
        // Every call here re-reads whether the bot is available and running, so a start or stop
        // shows while the screen is open; the configuration is read when the screen is built.
        this.func_230446_a_(matrixStack);
        
        // Заголовок
        String title = "§6§l[NEW] DeepSeek + Baritone";
        // The title and description use fixed y values of 40 and 55 at the same centre x as the
        // buttons, while the button column moves with the screen height.
        func_238471_a_(matrixStack, this.field_230712_o_, title, this.field_230708_k_ / 2, 40, 0xFFFFFF);
        
        // Описание
        String description = "§7Интеграция ИИ DeepSeek с автоматизацией Baritone";
        func_238471_a_(matrixStack, this.field_230712_o_, description, this.field_230708_k_ / 2, 55, 0xAAAAAA);
        
        // Обновляем состояние кнопки Telegram
        updateTelegramButton();
        
        // Рендерим кнопки
        super.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
        
        // Отрисовка поля ввода после кнопок
        this.customModelField.func_230430_a_(matrixStack, mouseX, mouseY, partialTicks);
    }
    
    /**
     * Checked in order: unavailable wins over everything, then running, then the configured flag
     * read when the layout was built, so a bot that is running shows as running even if
     * telegramConfigured is false.
     */
    private net.minecraft.util.text.StringTextComponent getTelegramButtonText() {
        if (!telegramWrapper.isAvailable()) {
            return new net.minecraft.util.text.StringTextComponent("§7§lTelegram: Недоступен");
        }
        
        if (telegramWrapper.isRunning()) {
            return new net.minecraft.util.text.StringTextComponent("§a§lTelegram: Запущен");
        } else if (telegramConfigured) {
            return new net.minecraft.util.text.StringTextComponent("§c§lTelegram: Остановлен");
        } else {
            return new net.minecraft.util.text.StringTextComponent("§7§lTelegram: Не настроен");
        }
    }
    
    /**
     * Called from the render method every frame and after each Telegram click, so the label and
     * the enabled state keep up with isAvailable and isRunning.
     */
    private void updateTelegramButton() {
        if (telegramButton != null) {
            telegramButton.func_238482_a_(getTelegramButtonText());
            // The button is active only when the wrapper is available and configured.
            telegramButton.field_230693_o_ = telegramWrapper.isAvailable() && telegramConfigured;
        }
    }
    
    /**
     * Only the CUSTOM model adds the custom ID to the label; other models show their display name
     * alone.
     */
    private net.minecraft.util.text.StringTextComponent getModelSelectionButtonText() {
        DeepSeekModel currentModel = this.deepSeekConfig.getSelectedModel();
        
        if (currentModel == DeepSeekModel.CUSTOM) {
            return new net.minecraft.util.text.StringTextComponent("§6Модель: §f" + currentModel.getDisplayName() + ": " + this.deepSeekConfig.getCustomModelId());
        } else {
            return new net.minecraft.util.text.StringTextComponent("§6Модель: §f" + currentModel.getDisplayName());
        }
    }
    
    /**
     * Also passes true to func_146189_e on customModelField only while CUSTOM is the selected
     * model, so the ID field's state follows the model button.
     */
    private void updateModelSelectionButton() {
        if (modelSelectionButton != null) {
            modelSelectionButton.func_238482_a_(getModelSelectionButtonText());
            this.customModelField.func_146189_e(this.deepSeekConfig.getSelectedModel() == DeepSeekModel.CUSTOM);
        }
    }
    
    /**
     * A model without thinking support gets the fixed unavailable label whatever the stored flag
     * says; the flag itself is left as it is.
     */
    private net.minecraft.util.text.StringTextComponent getThoughtProcessButtonText() {
        boolean enabled = this.deepSeekConfig.isShowThoughtProcess();
        boolean supportsThinking = this.deepSeekConfig.getSelectedModel().supportsThinking();
        
        if (!supportsThinking) {
            return new net.minecraft.util.text.StringTextComponent("§7Рассуждения: Недоступно для V3");
        }
        
        String status = enabled ? "§aВключено" : "§cОтключено";
        return new net.minecraft.util.text.StringTextComponent("§6Рассуждения: " + status);
    }
    
    /**
     * The enabled state follows supportsThinking alone, so switching to a model without thinking
     * support disables the toggle and leaves the stored flag unchanged.
     */
    private void updateThoughtProcessButton() {
        if (thoughtProcessButton != null) {
            thoughtProcessButton.func_238482_a_(getThoughtProcessButtonText());
            thoughtProcessButton.field_230693_o_ = this.deepSeekConfig.getSelectedModel().supportsThinking();
        }
    }
    
    /**
     * The label depends only on shouldUseDynamicPrompt, with no dependence on the selected model.
     */
    private net.minecraft.util.text.StringTextComponent getDynamicPromptButtonText() {
        boolean enabled = this.deepSeekConfig.shouldUseDynamicPrompt();
        String status = enabled ? "§aВключен" : "§cОтключен";
        return new net.minecraft.util.text.StringTextComponent("§6Динамический промпт: " + status);
    }
    
    /**
     * Only the label is refreshed here; the dynamic prompt button is never disabled.
     */
    private void updateDynamicPromptButton() {
        if (dynamicPromptButton != null) {
            dynamicPromptButton.func_238482_a_(getDynamicPromptButtonText());
        }
    }
    
    /**
     * Switches back to lastScreen, the same as the back button.
     */
    @Override
    public void func_231175_as__() {
        this.field_230706_i_.func_147108_a(lastScreen);
    }
    
    /**
     * Always returns false.
     */
    @Override
    public boolean func_231177_au__() {
        return false;
    }
}
