/*
 * Coordinates one reinforcement-learning model. The constructor repairs the shared training
 * configuration, builds the buffer, network, trainer, action selector, file, input and statistics
 * helpers in dependency order, and then restores saved state. trainStep is the main loop entry: it
 * records an experience, advances the step counter held by the action manager, and asks the
 * trainer whether to train. While holding the instance lock, it then takes a snapshot and writes
 * it in the background when the file manager says a save is due. The other public methods each
 * delegate to one helper, and the statistics helper reads the same instances this class owns.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.action.ActionExecutor;
import ai.elvania.reinforcemc.config.TrainingConfiguration;
import ai.elvania.reinforcemc.input.PlayerStatsProvider;
import ai.elvania.reinforcemc.input.PlayerTracker;
import ai.elvania.reinforcemc.input.ScreenCaptureManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/**
 * Главный координатор для всех компонентов ИИ
 */
public class ModelManagerFixed {

    // Компоненты нейронной сети
    private final NeuralNetwork neuralNetwork;
    private final NeuralNetworkTrainer trainer;
    private final ActionSelectionManager actionManager;
    private final ExperienceBuffer experienceBuffer;

    // Утилитные компоненты
    private final ModelFileManager fileManager;
    private final ModelInputProcessor inputProcessor;
    private final ModelStatisticsManager statisticsManager;

    /**
     * Order matters here. The configuration is validated and the batch size synced before any
     * component is built, and the trainer is constructed only after the network and buffer it is
     * given. loadModel runs only after every field is assigned, because it restores network,
     * trainer and action-manager state.
     */
    public ModelManagerFixed(String modelName, ActionExecutor actionExecutor) {
        // Валидация конфигурации перед инициализацией
        ReinforceMC.LOGGER.info("ModelManagerFixed initializing - validating training configuration...");
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        config.validateAndRepairConfiguration();
        config.forceBatchSizeSync(); // Принудительная синхронизация

        // Инициализация в правильном порядке (зависимости)
        this.experienceBuffer = new ExperienceBuffer();
        // The network's constructor gets the executor's action count, and the action manager below
        // is built from the same executor.
        this.neuralNetwork = new NeuralNetwork(actionExecutor.getActionCount());
        this.trainer = new NeuralNetworkTrainer(neuralNetwork, experienceBuffer);
        this.actionManager = new ActionSelectionManager(actionExecutor);
        this.fileManager = new ModelFileManager(modelName);
        this.inputProcessor = new ModelInputProcessor(neuralNetwork);
        this.statisticsManager = new ModelStatisticsManager(
            neuralNetwork, trainer, actionManager, experienceBuffer);

        // Загрузка модели при инициализации
        loadModel();

        // ФИНАЛЬНАЯ ВАЛИДАЦИЯ
        config.validateAndRepairConfiguration();

        statisticsManager.logModelInitialization();

        ReinforceMC.LOGGER.info("ModelManagerFixed initialized with validated configuration - batchSize: {}",
                         config.getBatchSize());
    }

    /**
     * Запускает новое обучение
     */
    public void startNewTraining() {
        // Learned weights are kept: only the action manager's session state and the buffer are
        // reset. resetModelCompletely also reinitializes the network and clears the saved default
        // model.
        actionManager.startNewTraining();
        experienceBuffer.clear();
        statisticsManager.logTrainingStart();
    }

    /**
     * Полностью сбрасывает модель (удаляет веса и историю)
     */
    public void resetModelCompletely() {
        // Сбрасываем нейронную сеть
        neuralNetwork.initializeNetwork();

        // Сбрасываем менеджер действий
        actionManager.startNewTraining();

        // Очищаем буфер опыта
        experienceBuffer.clear();

        // Очищаем сохраненную модель
        fileManager.clearDefaultModel();

        statisticsManager.logModelReset();
    }

    /**
     * Обновляет конфигурацию нейронной сети
     */
    public void updateNetworkConfiguration() {
        ReinforceMC.LOGGER.info("Updating neural network configuration...");

        // Input sizes are compared before and after applying the config. Only a change in size
        // clears the buffer and restarts the session, because stored states have the old length.
        // The old size is read first: forceBatchSizeSync below already notifies the network.
        int oldInputSize = neuralNetwork.getTotalInputSize();

        // Валидация конфигурации перед передачей компоненту
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        config.validateAndRepairConfiguration();
        config.forceBatchSizeSync(); // Принудительная синхронизация

        // The network reads the repaired configuration here, and getTotalInputSize afterwards
        // reflects the input size that configuration sets.
        neuralNetwork.accept(config);
        int newInputSize = neuralNetwork.getTotalInputSize();

        // Если размер входа изменился, сбрасываем прогресс обучения
        if (oldInputSize != newInputSize) {
            ReinforceMC.LOGGER.warn("Network input size changed from {} to {} - training progress reset",
                             oldInputSize, newInputSize);

            // Experiences recorded with the old input length are dropped and the session restarts.
            // Learned weights are not reinitialized on this path.
            experienceBuffer.clear();
            actionManager.startNewTraining();

            // ФИНАЛЬНАЯ ВАЛИДАЦИЯ после всех изменений
            config.validateAndRepairConfiguration();

            statisticsManager.logModelReset();
        } else {
            ReinforceMC.LOGGER.info("Network configuration updated, input size unchanged: {}", newInputSize);
        }

        ReinforceMC.LOGGER.info("Network configuration update completed - batchSize: {}",
                         config.getBatchSize());
    }

    /**
     * Выполняет предсказание для входных данных
     */
    public float[] predict(float[] input) {
        return neuralNetwork.predict(input);
    }

    /**
     * Выбирает действие на основе вероятностей
     */
    public int selectAction(float[] actionProbabilities) {
        return actionManager.selectAction(actionProbabilities);
    }

    /**
     * Выполняет один шаг обучения
     */
    public void trainStep(float[] state, int action, float reward, float[] nextState, boolean done) {
        // The counter is read before processTrainingStep, so the diagnostics refer to the step as
        // it was on entry. The training and save decisions below use the value read after it.
        int currentTrainingSteps = actionManager.getTrainingSteps();

        // Диагностика цикла обучения
        TrainingConfiguration config = TrainingConfiguration.getInstance();
        config.logTrainingStep(currentTrainingSteps);

        // Проверка первых шагов обучения
        if (currentTrainingSteps < 10 || currentTrainingSteps % 50 == 0) {
            ReinforceMC.LOGGER.info("DIAGNOSTIC: trainStep() called - step={}, reward={}, done={}, state!=null={}, nextState!=null={}",
                     currentTrainingSteps, reward, done, (state != null), (nextState != null));
        }

        // A null state skips the buffer, but the reward still reaches processTrainingStep and the
        // training and save checks below still run.
        if (state != null) {
            // Добавляем опыт в буфер
            experienceBuffer.addExperience(state, action, reward, nextState, done);
        } else {
            ReinforceMC.LOGGER.warn("DIAGNOSTIC: trainStep() received null state at step {}", currentTrainingSteps);
        }

        // Обрабатываем шаг в менеджере действий
        actionManager.processTrainingStep(reward, done);

        // Получаем актуальное значение после инкремента
        int updatedTrainingSteps = actionManager.getTrainingSteps();

        // Проверяем, что счетчик правильно инкрементируется
        if (updatedTrainingSteps != currentTrainingSteps) {
            ReinforceMC.LOGGER.debug("DIAGNOSTIC: Training steps incremented from {} to {}", currentTrainingSteps, updatedTrainingSteps);
        }

        // Проверяем, нужно ли провести обучение
        boolean shouldTrain = trainer.shouldTrain(updatedTrainingSteps);
        if (shouldTrain) {
            ReinforceMC.LOGGER.debug("Starting neural network training at step {}", updatedTrainingSteps);
            trainer.trainOnBatchAsync();
        }

        // Сохранение модели по целочисленным шагам обучения
        synchronized (this) {
            // Дополнительная проверка от дублирования сохранений
            int lastSavedStep = fileManager.getLastSaveStep();
            // The check, the snapshot and the update of the last save step all run while holding
            // this object's lock. Another thread in trainStep therefore cannot pass the same check
            // between the test and the update.
            boolean shouldSave = fileManager.shouldSave(updatedTrainingSteps);

            // Диагностика проверки сохранения
            if (updatedTrainingSteps < 1000 || updatedTrainingSteps % 25 == 0) {
                ReinforceMC.LOGGER.info("DIAGNOSTIC: Save check - currentStep={}, lastSaveStep={}, shouldSave={}, interval={}",
                         updatedTrainingSteps, lastSavedStep, shouldSave, (updatedTrainingSteps - lastSavedStep));
            }

            if (shouldSave) {
                ReinforceMC.LOGGER.info("TRIGGERING MODEL SAVE at training step {} (lastSave={}, interval={})",
                         updatedTrainingSteps, lastSavedStep, (updatedTrainingSteps - lastSavedStep));

                // Создаем полный снимок состояния модели
                ModelFileManager.ModelData modelData = new ModelFileManager.ModelData();
                modelData.version = "2.0";
                modelData.timestamp = System.currentTimeMillis();
                modelData.modelName = fileManager.getCurrentModelName();
                modelData.trainingSteps = updatedTrainingSteps;
                modelData.averageReward = actionManager.getAverageReward();
                modelData.epsilon = actionManager.getCurrentEpsilon();
                modelData.maxReward = actionManager.getMaxRewardAchieved();

                // Гарантируем валидный batchSize перед сохранением
                TrainingConfiguration saveConfig = TrainingConfiguration.getInstance();

                int validatedBatchSize = saveConfig.getBatchSize();
                // A non-positive batch size triggers one more repair pass, and the value read
                // after that pass is the one stored.
                if (validatedBatchSize <= 0) {
                    ReinforceMC.LOGGER.error("CRITICAL: Batch size still corrupted after validation during save: {}",
                                    validatedBatchSize);
                    ReinforceMC.LOGGER.error("EMERGENCY: Re-forcing batch size validation");

                    // Повторная валидация конфигурации
                    saveConfig.validateAndRepairConfiguration();
                    validatedBatchSize = saveConfig.getBatchSize();
                }

                modelData.batchSize = validatedBatchSize;

                ReinforceMC.LOGGER.info("MODEL SAVE: Using validated batch size: {}", validatedBatchSize);

                // СОХРАНЯЕМ ПОЛНЫЕ ДАННЫЕ ВСЕХ КОМПОНЕНТОВ
                modelData.networkData = neuralNetwork.exportData();
                // Component state is exported on the calling thread inside the lock; only the file
                // write is moved off it.
                modelData.trainerData = trainer.exportData();
                modelData.actionManagerData = actionManager.exportData();

                // Быстро сохраняем данные в памяти и помечаем шаг
                final ModelFileManager.ModelData modelSnapshot = modelData;

                // Обновляем счетчик сохранений
                fileManager.updateLastSaveStep(updatedTrainingSteps);

                // The save step is already recorded at this point, before the background write
                // begins.
                ReinforceMC.LOGGER.info("Model snapshot captured for step {}, preparing async save", updatedTrainingSteps);

                // Фоновое сохранение
                CompletableFuture.runAsync(() -> {
                    // This lambda runs on the common fork-join pool, because runAsync is given no
                    // executor. It only reads the captured snapshot and the file manager.
                    ReinforceMC.LOGGER.info("Starting async model save for step {}", modelSnapshot.trainingSteps);
                    fileManager.saveModelSnapshot(modelSnapshot);
                    ReinforceMC.LOGGER.info("Async model save completed for step {}", modelSnapshot.trainingSteps);
                }).exceptionally(throwable -> {
                    // Any exception from the write is logged with the step and replaced by a null
                    // result, so nothing is rethrown to the training thread.
                    ReinforceMC.LOGGER.error("CRITICAL: Failed to save model snapshot asynchronously at step {}", updatedTrainingSteps, throwable);
                    return null;
                });
            }
        }

        // Периодическое логирование детальной статистики
        statisticsManager.performPeriodicLogging();

        // Предупреждения о производительности
        if (updatedTrainingSteps % 5000 == 0 && updatedTrainingSteps > 0) {
            // Runs only on multiples of 5000 and skips step 0: 5000 and 10000 run the check, 7500
            // does not.
            statisticsManager.checkPerformanceWarnings();
        }
    }

    /**
     * Выполняет один шаг обучения без следующего состояния
     */
    public void trainStep(float[] state, int action, float reward) {
        // Records transitions that have no next state; episodes never end through this overload.
        trainStep(state, action, reward, null, false);
    }

    /**
     * Загружает модель из файла
     */
    private void loadModel() {
        // A null result means nothing was loaded, and the components keep the state they were
        // constructed with.
        ModelFileManager.ModelData modelData = fileManager.loadModel(neuralNetwork);

        if (modelData != null) {
            // Восстанавливаем состояние нейронной сети
            neuralNetwork.loadFromData(modelData.networkData);

            // Восстанавливаем состояние тренера
            if (modelData.trainerData != null) {
                // The restores are independent. A wrong type is skipped and an exception is
                // logged, while the network loaded above stays loaded. The action manager is
                // handled the same way below.
                try {
                    // Проверяем формат trainerData
                    if (modelData.trainerData instanceof NeuralNetworkTrainer.TrainerData) {
                        trainer.loadFromData((NeuralNetworkTrainer.TrainerData) modelData.trainerData);
                        ReinforceMC.LOGGER.info("Loaded trainer state from model");
                    } else {
                        ReinforceMC.LOGGER.debug("Trainer data format incompatible, skipping");
                    }
                } catch (Exception e) {
                    ReinforceMC.LOGGER.warn("Failed to load trainer data: {}", e.getMessage());
                }
            }

            // Восстанавливаем состояние менеджера действий
            if (modelData.actionManagerData != null) {
                try {
                    // Проверяем формат actionManagerData
                    if (modelData.actionManagerData instanceof ActionSelectionManager.ActionManagerData) {
                        actionManager.loadFromData((ActionSelectionManager.ActionManagerData) modelData.actionManagerData);
                        ReinforceMC.LOGGER.info("Loaded action manager state from model");
                    } else {
                        ReinforceMC.LOGGER.debug("Action manager data format incompatible, skipping");
                    }
                } catch (Exception e) {
                    ReinforceMC.LOGGER.warn("Failed to load action manager data: {}", e.getMessage());
                }
            }
        }
    }

    /**
     * Сохраняет модель
     */
    public void saveModel() {
        // Hands the live components to the file manager instead of building a snapshot here, as
        // trainStep does.
        fileManager.saveModel(neuralNetwork, trainer, actionManager);
    }

    /**
     * Сохраняет модель с указанным именем
     */
    public void saveModelAs(String modelName) {
        fileManager.saveModelAs(modelName, neuralNetwork, trainer, actionManager);
    }

    /**
     * Загружает модель с указанным именем
     */
    public boolean loadModelFrom(String modelName) {
        // Uses the same restore steps as loadModel, minus the info logs. The result is true
        // whenever model data was found, even if the trainer or action-manager part was skipped or
        // failed.
        ModelFileManager.ModelData modelData = fileManager.loadModelFrom(modelName, neuralNetwork);

        if (modelData != null) {
            neuralNetwork.loadFromData(modelData.networkData);

            // Восстанавливаем состояние тренера
            if (modelData.trainerData != null) {
                try {
                    // Проверяем формат trainerData
                    if (modelData.trainerData instanceof NeuralNetworkTrainer.TrainerData) {
                        trainer.loadFromData((NeuralNetworkTrainer.TrainerData) modelData.trainerData);
                    }
                } catch (Exception e) {
                    ReinforceMC.LOGGER.warn("Failed to load trainer data: {}", e.getMessage());
                }
            }

            // Восстанавливаем состояние менеджера действий
            if (modelData.actionManagerData != null) {
                try {
                    // Проверяем формат actionManagerData
                    if (modelData.actionManagerData instanceof ActionSelectionManager.ActionManagerData) {
                        actionManager.loadFromData((ActionSelectionManager.ActionManagerData) modelData.actionManagerData);
                    }
                } catch (Exception e) {
                    ReinforceMC.LOGGER.warn("Failed to load action manager data: {}", e.getMessage());
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Удаляет модель
     */
    public boolean deleteModel(String modelName) {
        return fileManager.deleteModel(modelName);
    }

    /**
     * Получает список доступных моделей
     */
    public List<String> getAvailableModels() {
        return fileManager.getAvailableModels();
    }

    /**
     * Получает метаданные модели
     */
    public ModelFileManager.ModelMetadata getModelMetadata(String modelName) {
        return fileManager.getModelMetadata(modelName);
    }

    /**
     * Объединяет входные данные
     */
    public float[] combineInputs(ScreenCaptureManager screenCapture, PlayerTracker playerTracker, PlayerStatsProvider statsProvider) {
        // Input assembly and checks are done by the processor, which was built around this same
        // network.
        return inputProcessor.combineInputs(screenCapture, playerTracker, statsProvider);
    }

    /**
     * Валидирует входные данные
     */
    public float[] validateInput(float[] input) {
        return inputProcessor.validateInput(input);
    }

    /**
     * Нормализует входные данные
     */
    public float[] normalizeInput(float[] input) {
        return inputProcessor.normalizeInput(input);
    }

    /**
     * Создает тестовые входные данные
     */
    public float[] createTestInput() {
        return inputProcessor.createTestInput();
    }

    /**
     * Получает информацию о входных данных для отладки
     */
    public String getInputDebugInfo(float[] input) {
        return inputProcessor.getInputDebugInfo(input);
    }

    // Методы получения статистики (делегируют к соответствующим менеджерам)

    public int getTrainingSteps() {
        // This is the action manager's counter, the same one trainStep advances and uses for its
        // training and save decisions.
        return statisticsManager.getTrainingSteps();
    }

    public float getAverageReward() {
        return statisticsManager.getAverageReward();
    }

    public float getAverageLoss() {
        return statisticsManager.getAverageLoss();
    }

    public int getSuccessfulEpisodes() {
        return statisticsManager.getSuccessfulEpisodes();
    }

    public float getMaxRewardAchieved() {
        return statisticsManager.getMaxRewardAchieved();
    }

    public float getCurrentEpsilon() {
        return statisticsManager.getCurrentEpsilon();
    }

    public float getDiversityScore() {
        return statisticsManager.getDiversityScore();
    }

    public ExperienceBuffer.BufferStats getBufferStats() {
        return statisticsManager.getBufferStats();
    }

    public NeuralNetwork.WeightStats getWeightStats() {
        return statisticsManager.getWeightStats();
    }

    public ModelStatisticsManager.TrainingReport generateTrainingReport() {
        return statisticsManager.generateTrainingReport();
    }

    public String formatStatsForDisplay() {
        return statisticsManager.formatStatsForDisplay();
    }

    // Getter методы для доступа к компонентам (для специальных случаев)

    public NeuralNetwork getNeuralNetwork() { return neuralNetwork; }
    /**
     * These return the live instances that this coordinator shares with the statistics helper, so
     * calls made through them are not sequenced by this class.
     */
    public NeuralNetworkTrainer getTrainer() { return trainer; }
    public ActionSelectionManager getActionManager() { return actionManager; }
    public ExperienceBuffer getExperienceBuffer() { return experienceBuffer; }
    public ModelFileManager getFileManager() { return fileManager; }
    public ModelInputProcessor getInputProcessor() { return inputProcessor; }
    public ModelStatisticsManager getStatisticsManager() { return statisticsManager; }

    /**
     * Освобождает ресурсы
     */
    public void shutdown() {
        // Only drops buffered experiences and writes a log line; saving is a separate call.
        experienceBuffer.clear();
        statisticsManager.logShutdown();
    }
}
