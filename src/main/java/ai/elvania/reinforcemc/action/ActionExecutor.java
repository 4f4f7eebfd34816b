package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.reward.RewardCalculator;

import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;

/**
 * Основной координир системы управления действиями
 * Использует модульную архитектуру с четким разделением ответственности
 */
public class ActionExecutor implements ActionScheduler.ActionReleaseCallback {
    private final Minecraft minecraft = Minecraft.func_71410_x();
    
    // Корневые компоненты системы
    private final ActionMapper actionMapper;
    private final ActionScheduler actionScheduler;
    private final InputSimulator inputSimulator;
    private final ActionAvailabilityEnforcer availabilityEnforcer;
    private final PeriodicActivityEnforcer periodicEnforcer;
    
    // Дополнительные специализированные компоненты
    private final CameraAimingSystem cameraAimingSystem;
    private final SmartAutoPearl smartAutoPearl;
    private final AutoMance autoMance;
    
    // Ядро исполнения действий
    private final ActionExecutionCore executionCore;
    
    // Утилиты и статистика
    private final ActionExecutorUtils executorUtils;
    
    // Legacy константы для совместимости (СТАРАЯ 7-ДЕЙСТВИЙНАЯ СИСТЕМА)
    public static final int NO_ACTION = -1;
    public static final int MOVE_FORWARD = 0;
    public static final int MOVE_BACKWARD = 1;
    public static final int MOVE_LEFT = 2;
    public static final int MOVE_RIGHT = 3;
    public static final int JUMP = 4;
    public static final int SNEAK = 5;
    public static final int SPRINT = 6;
    
    /** @deprecated Используйте getActionCount() для динамического числа действий */
    @Deprecated
    public static final int LEGACY_ACTION_COUNT = 7;
    
    /**
     * Вспомогательный класс для сортировки действий по вероятности
     */
    public static class ActionProbability {
        public final int index;
        public final String actionName;
        public final float probability;
        
        public ActionProbability(int index, String actionName, float probability) {
            this.index = index;
            this.actionName = actionName;
            this.probability = probability;
        }
    }
    
    public ActionExecutor() {
        // Инициализируем все компоненты в правильном порядке
        this.actionMapper = new ActionMapper();
        this.actionScheduler = new ActionScheduler(actionMapper);
        this.inputSimulator = new InputSimulator(actionMapper);
        this.availabilityEnforcer = new ActionAvailabilityEnforcer(this, actionMapper);
        this.periodicEnforcer = new PeriodicActivityEnforcer(this);
        
        // Инициализируем специализированные компоненты
        this.cameraAimingSystem = new CameraAimingSystem();
        this.smartAutoPearl = new SmartAutoPearl();
        this.autoMance = new AutoMance(this, cameraAimingSystem);
        
        // Инициализируем ядро исполнения (после всех зависимостей)
        this.executionCore = new ActionExecutionCore(this, actionMapper, actionScheduler, inputSimulator, 
                                                   availabilityEnforcer, periodicEnforcer, cameraAimingSystem, 
                                                   smartAutoPearl, autoMance);
        
        // Инициализируем утилиты (доступ ко всем компонентам)
        this.executorUtils = new ActionExecutorUtils(this, actionMapper, actionScheduler, inputSimulator, 
                                                    availabilityEnforcer, periodicEnforcer, cameraAimingSystem, 
                                                    smartAutoPearl, autoMance);
        
        // Регистрируем ActionExecutor как callback для планировщика
        actionScheduler.setReleaseCallback(this);
        
        ReinforceMC.LOGGER.info("ActionExecutor initialized with ActionAvailabilityEnforcer and PeriodicActivityEnforcer for continuous neural network activity");
    }
    
    /**
     * Executes multiple actions simultaneously based on probabilities
     */
    public void executeMultipleActions(float[] actionProbabilities) {
        if (actionProbabilities == null || actionProbabilities.length == 0) {
            return; // Не выполняем логи при отсутствии действий
        }
        
        // Reload configuration to get current settings
        actionMapper.loadConfiguration();
        
        List<String> availableActions = actionMapper.getAvailableActions();
        if (availableActions.isEmpty()) {
            return; // Не логируем отсутствие доступных действий
        }
        
        int maxSimultaneous = actionMapper.getAvailableKeysConfig().isSimultaneousActionsEnabled() 
            ? actionMapper.getAvailableKeysConfig().getMaxSimultaneousActions()
            : 1;
        
        // Отсортируем действия по вероятности (от высшей к низшей)
        java.util.List<ActionExecutor.ActionProbability> actionProbs = new java.util.ArrayList<>();
        for (int i = 0; i < Math.min(actionProbabilities.length, availableActions.size()); i++) {
            String actionName = availableActions.get(i);
            if (actionMapper.isActionAvailable(actionName)) {
                actionProbs.add(new ActionExecutor.ActionProbability(i, actionName, actionProbabilities[i]));
            }
        }
        
        // Сортируем по убыванию вероятности
        actionProbs.sort((a, b) -> Float.compare(b.probability, a.probability));
        
        // Execute custom actions independently (they shouldn't count against simultaneous limits)
        for (ActionExecutor.ActionProbability actionProb : actionProbs) {
            if (executionCore.isCustomAction(actionProb.actionName)) {
                float activationThreshold = actionMapper.getActivationThreshold(actionProb.actionName);
                if (actionProb.probability > activationThreshold) {
                    executeAction(actionProb.actionName, actionProb.probability); // Передаем реальную вероятность
                }
            }
        }
        
        // Execute regular actions, but respect only keyboard/mouse actions for simultaneous limits
        int actionsExecuted = 0;
        for (ActionExecutor.ActionProbability actionProb : actionProbs) {
            if (actionsExecuted >= maxSimultaneous) break;
            
            // Пропускаем пользовательские действия, поскольку мы уже обработали их выше
            if (executionCore.isCustomAction(actionProb.actionName)) continue;
            
            float activationThreshold = actionMapper.getActivationThreshold(actionProb.actionName);
            if (actionProb.probability > activationThreshold) {
                // Track whether this action actually executes
                int beforeCount = getCurrentlyPressedCount();
                executeAction(actionProb.actionName, actionProb.probability);
                int afterCount = getCurrentlyPressedCount();
                
                // Only count movement actions and newly pressed inputs towards simultaneous limit
                if (afterCount > beforeCount || executionCore.isMovementAction(actionProb.actionName)) {
                    actionsExecuted++;
                }
            }
        }
        
        ReinforceMC.LOGGER.debug("Executed {} simultaneous actions from {} available", 
            actionsExecuted, actionProbs.size());
    }
    
    /**
     * Executes an action by index with enforced neural network activity
     * Uses ActionExecutionCore for streamlined execution
     */
    public void executeAction(int actionIndex, float actionValue) {
        executionCore.executeAction(actionIndex, actionValue);
    }
    
    public void executeAction(int actionIndex, boolean press) {
        executionCore.executeAction(actionIndex, press ? 1.0f : 0.0f);
    }
    
    /**
     * Executes an action by name with enforced availability
     * Uses ActionExecutionCore for streamlined execution
     */
    public void executeAction(String action, float actionValue) {
        executionCore.executeAction(action, actionValue);
    }
    
    /**
     * Releases a specific action - implements ActionReleaseCallback
     */
    @Override
    public void releaseAction(String actionName) {
        executionCore.releaseAction(actionName);
    }
    
    /**
     * Gets action selection from Q-values
     * Uses ActionExecutorUtils for streamlined selection
     */
    public int selectAction(float[] qValues) {
        return executorUtils.selectAction(qValues);
    }
    
    /**
     * Releases all currently pressed keys and removes scheduled actions
     */
    public void releaseAllInputs() {
        executionCore.releaseAllInputs();
    }
    
    /**
     * Stops all currently pressed keys (alias for releaseAllInputs)
     */
    public void stopAllActions() {
        releaseAllInputs();
    }
    
    /**
     * Gets whether an action is currently available
     */
    public boolean isActionAvailable(String action) {
        return actionMapper.isActionAvailable(action);
    }
    
    /**
     * Gets list of currently available actions for neural network
     */
    public List<String> getAvailableActions() {
        return actionMapper.getAvailableActions();
    }
    
    /**
     * Gets the number of actions the neural network should output
     * Dynamic, based on available keys configuration
     */
    public int getActionCount() {
        int dynamicCount = actionMapper.getActionCount();
        
        // Логируем, если количество отличается от legacy константы
        if (dynamicCount != LEGACY_ACTION_COUNT) {
            ReinforceMC.LOGGER.debug("Dynamic action count ({}) differs from legacy constant ({}). Using dynamic count.", 
                dynamicCount, LEGACY_ACTION_COUNT);
        }
        
        return dynamicCount;
    }
    
    /**
     * Gets validated action count for neural network configuration
     */
    public int getValidatedActionCount() {
        // Сначала загружаем актуальную конфигурацию
        actionMapper.loadConfiguration();
        
        int count = actionMapper.getActionCount();
        
        if (count <= 0) {
            ReinforceMC.LOGGER.warn("Invalid action count: {}. Using fallback value.", count);
            return LEGACY_ACTION_COUNT; // fallback к старой системе
        }
        
        return count;
    }
    
    /**
     * Gets action name by index for debugging and logging
     */
    public String getActionName(int actionIndex) {
        return actionMapper.getActionName(actionIndex);
    }
    
    /**
     * Gets current state of all inputs (for debugging)
     */
    public boolean[] getCurrentActionStates() {
        return inputSimulator.getCurrentInputStates();
    }
    
    /**
     * Gets set of currently pressed actions (for debugging)
     */
    public Set<String> getCurrentlyPressedActions() {
        return inputSimulator.getCurrentlyPressedInputs();
    }
    
    /**
     * Gets the count of currently pressed keys
     */
    public int getCurrentlyPressedCount() {
        return inputSimulator.getCurrentlyPressedCount();
    }
    
    /**
     * Checks if any actions are currently active
     */
    public boolean hasActiveActions() {
        return inputSimulator.hasActiveInputs() || actionScheduler.hasActiveActions();
    }
    
    /**
     * Sets the reward calculator for AI behavior tracking
     */
    public void setRewardCalculator(RewardCalculator rewardCalculator) {
        executorUtils.setRewardCalculator(rewardCalculator);
        executionCore.setRewardCalculator(rewardCalculator);
    }
    
    /**
     * Gets action history for analysis and debugging
     */
    public List<String> getActionHistory() {
        return executorUtils.getActionHistory();
    }
    
    /**
     * Clears action history
     */
    public void clearActionHistory() {
        executorUtils.clearActionHistory();
    }
    
    
    /**
     * Получает доступ к ActionMapper для дополнительной настройки
     */
    public ActionMapper getActionMapper() {
        return actionMapper;
    }
    
    /**
     * Получает доступ к ActionScheduler для управления планированием
     */
    public ActionScheduler getActionScheduler() {
        return actionScheduler;
    }
    
    /**
     * Получает доступ к InputSimulator для прямого контроля
     */
    public InputSimulator getInputSimulator() {
        return inputSimulator;
    }
    
    /**
     * Получает доступ к ActionAvailabilityEnforcer для настройки принудительной активности
     */
    public ActionAvailabilityEnforcer getAvailabilityEnforcer() {
        return availabilityEnforcer;
    }
    
    /**
     * Получает доступ к PeriodicActivityEnforcer для управления периодическим контролем
     */
    public PeriodicActivityEnforcer getPeriodicEnforcer() {
        return periodicEnforcer;
    }
    
    /**
     * Получает доступ к CameraAimingSystem для управления камерой
     */
    public CameraAimingSystem getCameraAimingSystem() {
        return cameraAimingSystem;
    }
    
    /**
     * Получает доступ к AutoMance
     */
    public AutoMance getAutoMance() {
        return autoMance;
    }
    
    
    /**
     * Получает статистику принудительного выполнения действий
     */
    public ActionAvailabilityEnforcer.EnforcementStats getEnforcementStats() {
        return executorUtils.getEnforcementStats();
    }
    
    /**
     * Включает или отключает принудительное выполнение
     */
    public void setEnforcementEnabled(boolean enabled) {
        availabilityEnforcer.setEnforcementEnabled(enabled);
    }
    
    /**
     * Проверяет, включено ли принудительное выполнение
     */
    public boolean isEnforcementEnabled() {
        return availabilityEnforcer.isEnforcementEnabled();
    }
    
    /**
     * Запускает периодический контроль активности
     */
    public void startPeriodicEnforcement() {
        periodicEnforcer.start();
        ReinforceMC.LOGGER.info("PeriodicActivityEnforcer запущен - гарантированная защита от простоя нейросети");
    }
    
    /**
     * Останавливает периодический контроль активности
     */
    public void stopPeriodicEnforcement() {
        periodicEnforcer.stop();
        ReinforceMC.LOGGER.info("PeriodicActivityEnforcer остановлен");
    }
    
    /**
     * Проверяет, активен ли периодический контроль
     */
    public boolean isPeriodicEnforcementActive() {
        return periodicEnforcer.getStats().isActive;
    }
    
    /**
     * Сбрасывает таймер активности периодического контроля
     */
    public void resetPeriodicActivityTimer() {
        periodicEnforcer.resetActivityTimer();
    }
    
    /**
     * Выполняет плановое обслуживание системы
     */
    public void performMaintenance() {
        executorUtils.performMaintenance();
    }
    
    /**
     * Получает всесторонний статус системы
     */
    public String getComprehensiveStatus() {
        return executorUtils.getComprehensiveStatus();
    }
    
    /**
     * Обновляет конфигурацию всей системы
     */
    public void refreshConfiguration() {
        executorUtils.refreshConfiguration();
    }
    
    /**
     * Завершает работу ActionExecutor
     */
    public void shutdown() {
        executorUtils.shutdown();
    }
    
    /**
     * Добавляет действие в историю (для использования ActionExecutionCore)
     */
    void addToActionHistory(String action) {
        executorUtils.addToHistory(action);
    }
}
