package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.reward.RewardCalculator;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Утилиты ActionExecutor: выбор действия по Q-значениям, история действий, статистика,
 * обслуживание и завершение работы
 */
public class ActionExecutorUtils {
    private static final int MAX_HISTORY_SIZE = 100;
    
    private final ActionExecutor parentExecutor;
    private final ActionMapper actionMapper;
    private final ActionScheduler actionScheduler;
    private final InputSimulator inputSimulator;
    private final ActionAvailabilityEnforcer availabilityEnforcer;
    private final PeriodicActivityEnforcer periodicEnforcer;
    private final CameraAimingSystem cameraAimingSystem;
    private final AutoMance autoMance;
    private final LinkedList<String> actionHistory = new LinkedList<>();
    private volatile RewardCalculator rewardCalculator;
    
    public ActionExecutorUtils(ActionExecutor parentExecutor, ActionMapper actionMapper,
                               ActionScheduler actionScheduler, InputSimulator inputSimulator,
                               ActionAvailabilityEnforcer availabilityEnforcer, PeriodicActivityEnforcer periodicEnforcer,
                               CameraAimingSystem cameraAimingSystem, SmartAutoPearl smartAutoPearl, AutoMance autoMance) {
        this.parentExecutor = parentExecutor;
        this.actionMapper = actionMapper;
        this.actionScheduler = actionScheduler;
        this.inputSimulator = inputSimulator;
        this.availabilityEnforcer = availabilityEnforcer;
        this.periodicEnforcer = periodicEnforcer;
        this.cameraAimingSystem = cameraAimingSystem;
        this.autoMance = autoMance;
    }
    
    /**
     * Жадный выбор: действие с наибольшим Q-значением, приведенное к доступному
     */
    public int selectAction(float[] qValues) {
        int best = -1;
        if (qValues != null) {
            for (int i = 0; i < qValues.length; i++) {
                if (best < 0 || qValues[i] > qValues[best]) {
                    best = i;
                }
            }
        }
        return availabilityEnforcer.enforceActionAvailability(best, qValues);
    }
    
    public void setRewardCalculator(RewardCalculator rewardCalculator) {
        this.rewardCalculator = rewardCalculator;
    }
    
    public List<String> getActionHistory() {
        synchronized (actionHistory) {
            return new ArrayList<>(actionHistory);
        }
    }
    
    public void clearActionHistory() {
        synchronized (actionHistory) {
            actionHistory.clear();
        }
    }
    
    public void addToHistory(String action) {
        synchronized (actionHistory) {
            actionHistory.addLast(action);
            if (actionHistory.size() > MAX_HISTORY_SIZE) {
                actionHistory.removeFirst();
            }
        }
    }
    
    public ActionAvailabilityEnforcer.EnforcementStats getEnforcementStats() {
        return availabilityEnforcer.getStats();
    }
    
    /**
     * Перечитывает конфигурацию и отпускает нажатые клавиши, которые никто уже не отпустит
     */
    public void performMaintenance() {
        actionMapper.loadConfiguration();
        if (!actionScheduler.hasActiveActions() && inputSimulator.hasActiveInputs()) {
            ReinforceMC.LOGGER.debug("Releasing inputs without scheduled release: {}", inputSimulator.getCurrentlyPressedInputs());
            inputSimulator.releaseAllInputs();
        }
    }
    
    public String getComprehensiveStatus() {
        return String.format("Actions: %d available %s | Pressed: %s | Held: %s | %s | Periodic enforcer: %s | " +
                "Deferred (aiming): %d | History: %d | RewardCalculator: %s",
            actionMapper.getActionCount(), actionMapper.getAvailableActions(),
            inputSimulator.getCurrentlyPressedInputs(), actionScheduler.hasActiveActions(),
            availabilityEnforcer.getStats(), periodicEnforcer.getStats().isActive ? "active" : "inactive",
            cameraAimingSystem.getDeferredActionsCount(), getActionHistory().size(),
            rewardCalculator != null ? "connected" : "none");
    }
    
    public void refreshConfiguration() {
        actionMapper.loadConfiguration();
        ReinforceMC.LOGGER.info("Action configuration refreshed: {} actions available", actionMapper.getActionCount());
    }
    
    public void shutdown() {
        periodicEnforcer.stop();
        cameraAimingSystem.stopAiming();
        autoMance.stop();
        parentExecutor.releaseAllInputs();
        ReinforceMC.LOGGER.info("ActionExecutor shut down");
    }
}
