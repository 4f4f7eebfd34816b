package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;
import ai.elvania.reinforcemc.reward.RewardCalculator;

import java.util.List;

/**
 * Ядро исполнения действий
 * Управляет основной логикой выполнения различных типов действий
 */
public class ActionExecutionCore {
    private final ActionExecutor parentExecutor;
    private final ActionMapper actionMapper;
    private final ActionScheduler actionScheduler;
    private final InputSimulator inputSimulator;
    private final ActionAvailabilityEnforcer availabilityEnforcer;
    private final PeriodicActivityEnforcer periodicEnforcer;
    private final CameraAimingSystem cameraAimingSystem;
    private final SmartAutoPearl smartAutoPearl;
    private final AutoMance autoMance;
    private RewardCalculator rewardCalculator;
    
    public ActionExecutionCore(ActionExecutor parentExecutor, ActionMapper actionMapper, 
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
        this.smartAutoPearl = smartAutoPearl;
        this.autoMance = autoMance;
    }
    
    /**
     * Выполняет действие по индексу с заданной интенсивностью
     * Использует ActionAvailabilityEnforcer для принудительной активности
     * @param actionIndex индекс действия
     * @param actionValue NN output, сравнивается с порогом активации действия
     */
    public void executeAction(int actionIndex, float actionValue) {
        List<String> availableActions = actionMapper.getAvailableActions();
        
        if (actionIndex < 0 || actionIndex >= availableActions.size()) {
            ReinforceMC.LOGGER.warn("Invalid action index: {} (max: {})", actionIndex, availableActions.size() - 1);
            
            // Попытка принудительной активности даже для некорректного индекса
            int enforcedIndex = availabilityEnforcer.enforceActionAvailability(actionIndex, null);
            if (enforcedIndex >= 0 && enforcedIndex < availableActions.size()) {
                String enforcedAction = availableActions.get(enforcedIndex);
                executeAction(enforcedAction, actionValue);
            }
            return;
        }
        
        String action = availableActions.get(actionIndex);
        executeAction(action, actionValue);
    }
    
    /**
     * Выполняет действие по названию с заданной интенсивностью
     * @param action название действия (WASD, MOUSE_LEFT, etc.)
     * @param actionValue NN output
     */
    public void executeAction(String action, float actionValue) {
        // Проверяем, заблокирована ли система прицеливания (антицчит)
        if (cameraAimingSystem.shouldBlockActions()) {
            // Пытаемся отложить действие
            boolean deferred = cameraAimingSystem.deferAction(() -> {
                ReinforceMC.LOGGER.debug("Executing deferred action: {} with value {}", action, actionValue);
                executeActionInternal(action, actionValue);
            });
            
            if (deferred) {
                ReinforceMC.LOGGER.debug("Action {} deferred due to anti-cheat aiming (queue size: {})", 
                    action, cameraAimingSystem.getDeferredActionsCount());
            } else {
                // Если отложить не удалось, экстренные действия выполняем напрямую
                if (isEmergencyAction(action)) {
                    ReinforceMC.LOGGER.warn("Executing emergency action {} despite anti-cheat aiming lock", action);
                    executeActionInternal(action, actionValue);
                } else {
                    ReinforceMC.LOGGER.debug("Action {} dropped - deferred queue full or system not locked", action);
                }
            }
            return;
        }
        
        // Выполняем действие напрямую если система не заблокирована
        executeActionInternal(action, actionValue);
    }
    
    /**
     * Внутренний метод выполнения действий (вызывается либо напрямую, либо из deferred queue)
     */
    private void executeActionInternal(String action, float actionValue) {
        // Принудительная активность - проверяем с учетом параллельных действий
        String enforcedAction = availabilityEnforcer.enforceActionAvailability(action, null);
        
        if (!actionMapper.isActionAvailable(enforcedAction)) {
            ReinforceMC.LOGGER.debug("Action {} (enforced: {}) is not available", action, enforcedAction);
            
            // Даже недоступные действия принудительно именно для активности
            if (availabilityEnforcer.getAlwaysAvailableActions().contains(enforcedAction)) {
                ReinforceMC.LOGGER.debug("Forcing execution of always-available action: {}", enforcedAction);
            } else {
                return;
            }
        }
        
        
        // Уведомляем RewardCalculator о выполнении действия
        notifyActionExecuted(enforcedAction);
        
        // Уведомляем periodic enforcer о том, что пришла активность
        periodicEnforcer.notifyActivity();
        
        float activationThreshold = actionMapper.getActivationThreshold(enforcedAction);
        boolean shouldActivate = actionValue > activationThreshold;
        
        // Для принудительно активных действий всегда стараемся активировать
        if (shouldActivate && !actionScheduler.canExecuteSimultaneousAction(enforcedAction)) {
            if (!availabilityEnforcer.getAlwaysAvailableActions().contains(enforcedAction)) {
                return;
            }
            ReinforceMC.LOGGER.debug("Forcing execution of always-available action despite simultaneous limit: {}", enforcedAction);
        }
        
        try {
            boolean actionExecuted = false;
            
            if (actionMapper.getKeyMappings().containsKey(enforcedAction)) {
                actionExecuted = executeKeyAction(enforcedAction, shouldActivate, actionValue);
            } else if (actionMapper.getMouseMappings().containsKey(enforcedAction)) {
                actionExecuted = executeMouseAction(enforcedAction, shouldActivate, actionValue);
            } else if (actionMapper.getMouseMovementActions().contains(enforcedAction)) {
                inputSimulator.executeMouseMovement(enforcedAction, actionValue);
                actionExecuted = true;
            } else if (isCustomAction(enforcedAction)) {
                actionExecuted = executeCustomAction(enforcedAction, shouldActivate);
            } else {
                ReinforceMC.LOGGER.warn("Unknown action: {} (enforced: {})", action, enforcedAction);
                return;
            }
            
            if (actionExecuted) {
                String historyEntry = enforcedAction + "_" + 
                    (shouldActivate ? "ON" : "OFF") + "_" + 
                    String.format("%.2f", actionValue);
                
                if (!enforcedAction.equals(action)) {
                    historyEntry += "_AVAIL_ENFORCED_" + action;
                }
                parentExecutor.addToActionHistory(historyEntry);
                
                // Уведомляем periodic enforcer об успешном выполнении
                periodicEnforcer.notifyActivity();
            }
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to execute action: {} (enforced: {})", action, enforcedAction, e);
        }
    }
    
    /**
     * Выполняет действие на клавиатуре
     */
    private boolean executeKeyAction(String keyName, boolean shouldActivate, float intensity) {
        if (shouldActivate) {
            if (!actionScheduler.canExecuteSimultaneousAction(keyName)
                    && !availabilityEnforcer.getAlwaysAvailableActions().contains(keyName)) {
                return false;
            }
            
            if (inputSimulator.executeKeyAction(keyName, true, intensity)) {
                actionScheduler.registerActiveAction(keyName);
                
                if (actionScheduler.shouldHoldAction()) {
                    actionScheduler.scheduleKeyRelease(keyName, actionScheduler.getRandomActionDuration());
                }
                
                return true;
            }
        } else {
            return inputSimulator.executeKeyAction(keyName, false, intensity);
        }
        
        return false;
    }
    
    /**
     * Выполняет действие мыши
     */
    private boolean executeMouseAction(String buttonName, boolean shouldActivate, float intensity) {
        if (shouldActivate) {
            if (!actionScheduler.canExecuteSimultaneousAction(buttonName)
                    && !availabilityEnforcer.getAlwaysAvailableActions().contains(buttonName)) {
                return false;
            }
            
            if (inputSimulator.executeMouseAction(buttonName, true, intensity)) {
                actionScheduler.registerActiveAction(buttonName);
                
                if (actionScheduler.shouldHoldAction()) {
                    actionScheduler.scheduleMouseRelease(buttonName, actionScheduler.getRandomActionDuration());
                }
                
                return true;
            }
        } else {
            return inputSimulator.executeMouseAction(buttonName, false, intensity);
        }
        
        return false;
    }
    
    /**
     * Проверяет, является ли действие пользовательским
     */
    public boolean isCustomAction(String action) {
        return "AIM_NEAREST_PLAYER".equals(action) || "AIM_NEAREST_MOB".equals(action) || 
               "SMART_AUTO_PEARL".equals(action) || "AUTOMANCE".equals(action);
    }
    
    /**
     * Выполняет пользовательское действие
     */
    private boolean executeCustomAction(String action, boolean shouldActivate) {
        if (!shouldActivate) {
            // Останавливаем плавное наведение при деактивации
            cameraAimingSystem.stopAiming();
            return true; // Деактивация всегда считается успешной
        }
        
        actionMapper.loadConfiguration();
        
        boolean executed = false;
        
        if ("AIM_NEAREST_PLAYER".equals(action)) {
            if (actionMapper.getAvailableKeysConfig().isAimAtNearestPlayerEnabled()) {
                // Получаем настройку AntiCheat для игроков
                boolean antiCheatBypass = actionMapper.getAvailableKeysConfig().isAimPlayerAntiCheatBypass();
                executed = cameraAimingSystem.aimAtNearestPlayer(antiCheatBypass);
                
                ReinforceMC.LOGGER.debug("Executed aim at nearest player - AntiCheat: {}, Success: {}", 
                    antiCheatBypass, executed);
            } else {
                ReinforceMC.LOGGER.debug("Aim at nearest player is disabled in configuration");
            }
        } else if ("AIM_NEAREST_MOB".equals(action)) {
            if (actionMapper.getAvailableKeysConfig().isAimAtNearestMobEnabled()) {
                // Получаем настройку AntiCheat для мобов
                boolean antiCheatBypass = actionMapper.getAvailableKeysConfig().isAimMobAntiCheatBypass();
                executed = cameraAimingSystem.aimAtNearestMob(antiCheatBypass);
                
                ReinforceMC.LOGGER.debug("Executed aim at nearest mob - AntiCheat: {}, Success: {}", 
                    antiCheatBypass, executed);
            } else {
                ReinforceMC.LOGGER.debug("Aim at nearest mob is disabled in configuration");
            }
        } else if ("SMART_AUTO_PEARL".equals(action)) {
            if (actionMapper.getAvailableKeysConfig().isSmartAutoPearlEnabled()) {
                smartAutoPearl.execute(cameraAimingSystem.getNearestPlayer(), actionMapper.getAvailableKeysConfig().getSmartAutoPearlDistance(), actionMapper.getAvailableKeysConfig().getSmartAutoPearlDelay(), cameraAimingSystem);
                executed = true;
            }
        } else if ("AUTOMANCE".equals(action)) {
            if (actionMapper.getAvailableKeysConfig().isAutoManceEnabled()) {
                executed = autoMance.execute();
            }
        }
        
        return executed;
    }
    
    /**
     * Проверяет, является ли действие движением
     */
    public boolean isMovementAction(String action) {
        switch (action.toUpperCase()) {
            case "W": case "A": case "S": case "D":
            case "LOOK_UP": case "LOOK_DOWN": case "LOOK_LEFT": case "LOOK_RIGHT":
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Проверяет, является ли действие экстренным
     */
    private boolean isEmergencyAction(String action) {
        switch (action.toUpperCase()) {
            case "W": case "A": case "S": case "D":
            case "SHIFT": case "CTRL": case "SPACE":
            case "ESC": case "F3": case "F11": case "TAB":
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Освобождает конкретное действие после удержания
     */
    public void releaseAction(String actionName) {
        try {
            actionScheduler.releaseAction(actionName);
            inputSimulator.releaseInput(actionName);
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Failed to release action: {}", actionName, e);
        }
    }
    
    /**
     * Освобождает все нажатые клавиши и убирает запланированные действия
     */
    public void releaseAllInputs() {
        actionScheduler.releaseAllActions();
        inputSimulator.releaseAllInputs();
        
        parentExecutor.addToActionHistory("RELEASE_ALL");
        ReinforceMC.LOGGER.info("Released all inputs and cancelled scheduled actions");
    }
    
    /**
     * Устанавливает RewardCalculator для уведомления об AI действиях
     * @param rewardCalculator экземпляр RewardCalculator
     */
    public void setRewardCalculator(RewardCalculator rewardCalculator) {
        this.rewardCalculator = rewardCalculator;
        ReinforceMC.LOGGER.info("RewardCalculator integrated with ActionExecutionCore for AI action tracking");
    }
    
    /**
     * Уведомляет RewardCalculator о выполнении AI действия
     * @param actionName название выполненного действия
     */
    private void notifyActionExecuted(String actionName) {
        if (rewardCalculator != null) {
            rewardCalculator.setLastAIAction(actionName);
        }
    }
}
