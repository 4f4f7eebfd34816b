/*
 * Reads training figures from the same network, trainer, action manager and buffer instances the
 * coordinator built, and turns them into logs, a report object and a display string. It keeps no
 * state of its own beyond two logging intervals, so each call reflects the components' values at
 * that moment. The coordinator calls performPeriodicLogging after every training step and
 * checkPerformanceWarnings every 5000 steps.
 */
package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

/**
 * Специализированный класс для управления статистикой производительности ИИ модели
 */
public class ModelStatisticsManager {

    // Ссылки на компоненты для получения данных
    private final NeuralNetwork neuralNetwork;
    private final NeuralNetworkTrainer trainer;
    private final ActionSelectionManager actionManager;
    private final ExperienceBuffer experienceBuffer;

    // Константы для логирования
    private static final int DETAILED_LOG_INTERVAL = 1000;
    private static final int BASIC_LOG_INTERVAL = 100;

    /**
     * The references are stored as given and never replaced, so this class always reads the
     * coordinator's live components.
     */
    public ModelStatisticsManager(
            NeuralNetwork neuralNetwork,
            NeuralNetworkTrainer trainer,
            ActionSelectionManager actionManager,
            ExperienceBuffer experienceBuffer) {
        this.neuralNetwork = neuralNetwork;
        this.trainer = trainer;
        this.actionManager = actionManager;
        this.experienceBuffer = experienceBuffer;
    }

    /**
     * Периодическое логирование статистики
     */
    public void performPeriodicLogging() {
        // Multiples of 1000 take the detailed branch and other multiples of 100 the basic one:
        // 2000 is detailed, 2100 basic, 2150 nothing. Step 0 is also a multiple of 1000, so it
        // logs in detail.
        int trainingSteps = actionManager.getTrainingSteps();

        if (trainingSteps % DETAILED_LOG_INTERVAL == 0) {
            logDetailedStatistics();
        } else if (trainingSteps % BASIC_LOG_INTERVAL == 0) {
            logBasicStatistics();
        }
    }

    /**
     * Логирование детальной статистики
     */
    public void logDetailedStatistics() {
        // The buffer, diversity and weight figures are gathered before the log call, while the
        // step, reward, epsilon and loss are read again inside it.
        ExperienceBuffer.BufferStats bufferStats = experienceBuffer.getStats();
        float diversityScore = actionManager.calculateDiversityScore();
        NeuralNetwork.WeightStats weightStats = neuralNetwork.getWeightStats();

        ReinforceMC.LOGGER.info("REAL Training step {}: avgReward={}, epsilon={}, loss={}, diversity={}, buffer={}",
                 actionManager.getTrainingSteps(),
                 actionManager.getAverageReward(),
                 actionManager.getCurrentEpsilon(),
                 trainer.getAverageLoss(),
                 diversityScore,
                 bufferStats);

        ReinforceMC.LOGGER.info("Weight Stats: weightsSum={}, totalChange={}, updates={}, avgChange={}",
                 weightStats.currentWeightsSum,
                 weightStats.totalWeightChange,
                 weightStats.updateCount,
                 weightStats.averageChangePerUpdate);
    }

    /**
     * Логирование базовой статистики
     */
    public void logBasicStatistics() {
        ReinforceMC.LOGGER.info("Training step {}: avgReward={}, epsilon={}, loss={}",
                 actionManager.getTrainingSteps(),
                 actionManager.getAverageReward(),
                 actionManager.getCurrentEpsilon(),
                 trainer.getAverageLoss());
    }

    /**
     * Логирование начала обучения
     */
    public void logTrainingStart() {
        ReinforceMC.LOGGER.info("Started new training session (weights preserved)");
    }

    /**
     * Логирование сброса модели
     */
    public void logModelReset() {
        ReinforceMC.LOGGER.info("Model completely reset - all learned weights erased!");
    }

    /**
     * Логирование инициализации модели
     */
    public void logModelInitialization() {
        ReinforceMC.LOGGER.info("ModelManager initialized with modular architecture!");
        ReinforceMC.LOGGER.info("Components: NeuralNetwork + NeuralNetworkTrainer + ActionSelectionManager");
    }

    /**
     * Получает количество шагов обучения
     */
    public int getTrainingSteps() {
        // The step count and episode figures come from the action manager, and the loss comes from
        // the trainer.
        return actionManager.getTrainingSteps();
    }

    /**
     * Получает среднее вознаграждение
     */
    public float getAverageReward() {
        return actionManager.getAverageReward();
    }

    /**
     * Получает среднюю потерю
     */
    public float getAverageLoss() {
        return trainer.getAverageLoss();
    }

    /**
     * Получает количество успешных эпизодов
     */
    public int getSuccessfulEpisodes() {
        return actionManager.getSuccessfulEpisodes();
    }

    /**
     * Получает максимальное достигнутое вознаграждение
     */
    public float getMaxRewardAchieved() {
        return actionManager.getMaxRewardAchieved();
    }

    /**
     * Получает текущее значение epsilon
     */
    public float getCurrentEpsilon() {
        return actionManager.getCurrentEpsilon();
    }

    /**
     * Получает оценку разнообразия действий
     */
    public float getDiversityScore() {
        // Diversity is computed on each call by calculateDiversityScore rather than cached here.
        return actionManager.calculateDiversityScore();
    }

    /**
     * Получает статистику буфера опыта
     */
    public ExperienceBuffer.BufferStats getBufferStats() {
        return experienceBuffer.getStats();
    }

    /**
     * Получает статистику весов нейронной сети
     */
    public NeuralNetwork.WeightStats getWeightStats() {
        return neuralNetwork.getWeightStats();
    }

    /**
     * Создает комплексный отчет об обучении
     */
    public TrainingReport generateTrainingReport() {
        // The three derived metrics are computed last, from further getter calls rather than from
        // the fields already stored in the report.
        TrainingReport report = new TrainingReport();

        report.trainingSteps = getTrainingSteps();
        report.averageReward = getAverageReward();
        report.averageLoss = getAverageLoss();
        report.successfulEpisodes = getSuccessfulEpisodes();
        report.maxRewardAchieved = getMaxRewardAchieved();
        report.currentEpsilon = getCurrentEpsilon();
        report.diversityScore = getDiversityScore();
        report.bufferStats = getBufferStats();
        report.weightStats = getWeightStats();

        // Вычисляем дополнительные метрики
        report.trainingEfficiency = calculateTrainingEfficiency();
        report.learningRate = calculateLearningRate();
        report.explorationBalance = calculateExplorationBalance();

        return report;
    }

    /**
     * Вычисляет эффективность обучения
     */
    private float calculateTrainingEfficiency() {
        // Zero steps returns 0 before any division. Otherwise the result is success rate times
        // average reward: 5 successes in 1000 steps with average reward 2 gives 0.005 × 2 = 0.01.
        if (getTrainingSteps() == 0) return 0.0f;

        float successRate = (float) getSuccessfulEpisodes() / getTrainingSteps();

        return successRate * getAverageReward();
    }

    /**
     * Вычисляет скорость обучения
     */
    private float calculateLearningRate() {
        // Простая метрика на основе средней потери
        return trainer.getAverageLoss() > 0 ? 1.0f / trainer.getAverageLoss() : 0.0f;
    }

    /**
     * Вычисляет баланс исследования vs эксплуатации
     */
    private float calculateExplorationBalance() {
        // Product over sum, with a floor of 0.01 on the sum: epsilon 0.2 and diversity 0.6 give
        // 0.12 / 0.8 = 0.15, and both zero give 0 / 0.01 = 0.
        float epsilon = getCurrentEpsilon();
        float diversity = getDiversityScore();

        return epsilon * diversity / Math.max(epsilon + diversity, 0.01f);
    }

    /**
     * Проверяет производительность и выдает предупреждения
     */
    public void checkPerformanceWarnings() {
        // Предупреждение о стагнации обучения
        if (getTrainingSteps() > 5000 && getAverageReward() < 0.1f) {
            // Fires only past 5000 steps with an average reward under 0.1. Each of the four checks
            // is independent, and several may log in the same call.
            ReinforceMC.LOGGER.warn("Training may be stagnant - average reward very low after {} steps", getTrainingSteps());
        }

        // Предупреждение о высокой потере
        if (getAverageLoss() > 10.0f) {
            // Any average loss above 10 logs, whatever the step count.
            ReinforceMC.LOGGER.warn("High training loss detected: {} - consider adjusting learning rate", getAverageLoss());
        }

        // Предупреждение о низком разнообразии
        if (getDiversityScore() < 0.3f && getCurrentEpsilon() < 0.1f) {
            // Needs both low diversity and an epsilon under 0.1, so a session that is still
            // exploring heavily is not flagged.
            ReinforceMC.LOGGER.warn("Low action diversity detected: {} - model may be stuck in local optimum", getDiversityScore());
        }

        // Предупреждение о малом размере буфера
        ExperienceBuffer.BufferStats bufferStats = getBufferStats();
        // Needs both a buffer under 1000 entries and more than 2000 steps, so early sessions are
        // not flagged.
        if (bufferStats.currentSize < 1000 && getTrainingSteps() > 2000) {
            ReinforceMC.LOGGER.warn("Experience buffer size low: {} - may impact training quality", bufferStats.currentSize);
        }
    }

    /**
     * Логирует завершение работы
     */
    public void logShutdown() {
        ReinforceMC.LOGGER.info("ModelManagerFixed shutdown complete");
    }

    /**
     * Форматирует статистику для отображения
     */
    public String formatStatsForDisplay() {
        // Seven live values in fixed precision: for example, reward to three decimals, loss to
        // four and diversity to two.
        return String.format("Steps: %d | Avg Reward: %.3f | Loss: %.4f | Epsilon: %.3f | Success: %d | Max Reward: %.3f | Diversity: %.2f",
            getTrainingSteps(),
            getAverageReward(),
            getAverageLoss(),
            getCurrentEpsilon(),
            getSuccessfulEpisodes(),
            getMaxRewardAchieved(),
            getDiversityScore()
        );
    }

    /**
     * Комплексный отчет об обучении
     */
    public static class TrainingReport {
        /**
         * Plain public fields filled by generateTrainingReport; nothing in this class recomputes
         * them later.
         */
        public int trainingSteps;
        public float averageReward;
        public float averageLoss;
        public int successfulEpisodes;
        public float maxRewardAchieved;
        public float currentEpsilon;
        public float diversityScore;
        public ExperienceBuffer.BufferStats bufferStats;
        public NeuralNetwork.WeightStats weightStats;

        // Дополнительные метрики
        public float trainingEfficiency;
        public float learningRate;
        public float explorationBalance;

        @Override
        public String toString() {
            // Prints eight of the fields and leaves bufferStats, weightStats, learningRate and
            // explorationBalance out of the string.
            return String.format("TrainingReport{steps=%d, avgReward=%.3f, loss=%.4f, epsilon=%.3f, success=%d, maxReward=%.3f, diversity=%.2f, efficiency=%.3f}",
                trainingSteps, averageReward, averageLoss, currentEpsilon, successfulEpisodes, maxRewardAchieved, diversityScore, trainingEfficiency);
        }
    }
}
