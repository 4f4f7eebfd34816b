package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Гарантирует, что нейросеть всегда выполняет исполнимое действие: некорректный индекс (в том
 * числе -1) или недоступное действие заменяется доступным - с наибольшей вероятностью, если
 * вероятности переданы, иначе случайным. Without any available action, an always-available
 * camera action is used.
 */
public class ActionAvailabilityEnforcer {
    private static final List<String> ALWAYS_AVAILABLE_ACTIONS = List.of("LOOK_LEFT", "LOOK_RIGHT");
    
    private final ActionMapper actionMapper;
    private final Random random = new Random();
    private final AtomicLong checkedCount = new AtomicLong();
    private final AtomicLong enforcedCount = new AtomicLong();
    private volatile boolean enforcementEnabled = true;
    
    /**
     * Снимок статистики принудительного выполнения
     */
    public static class EnforcementStats {
        public final long checkedActions;
        public final long enforcedActions;
        public final boolean enforcementEnabled;
        
        public EnforcementStats(long checkedActions, long enforcedActions, boolean enforcementEnabled) {
            this.checkedActions = checkedActions;
            this.enforcedActions = enforcedActions;
            this.enforcementEnabled = enforcementEnabled;
        }
        
        @Override
        public String toString() {
            return String.format("Enforcement[%s]: %d checked, %d replaced",
                enforcementEnabled ? "on" : "off", checkedActions, enforcedActions);
        }
    }
    
    public ActionAvailabilityEnforcer(ActionExecutor actionExecutor, ActionMapper actionMapper) {
        this.actionMapper = actionMapper;
    }
    
    /**
     * Returns actionIndex when it names an available action, otherwise an executable index
     * (-1 only when no action is available)
     */
    public int enforceActionAvailability(int actionIndex, float[] actionProbabilities) {
        List<String> available = actionMapper.getAvailableActions();
        checkedCount.incrementAndGet();
        if (!enforcementEnabled || (actionIndex >= 0 && actionIndex < available.size())) {
            return actionIndex;
        }
        if (available.isEmpty()) {
            return -1;
        }
        
        int enforced = pickAvailableIndex(available.size(), actionProbabilities);
        enforcedCount.incrementAndGet();
        ReinforceMC.LOGGER.debug("Enforced action index {} -> {} ({})", actionIndex, enforced, available.get(enforced));
        return enforced;
    }
    
    /**
     * Returns the action when it is available, otherwise an available one, or an
     * always-available action when none is available
     */
    public String enforceActionAvailability(String action, float[] actionProbabilities) {
        checkedCount.incrementAndGet();
        if (!enforcementEnabled || actionMapper.isActionAvailable(action)) {
            return action;
        }
        
        List<String> available = actionMapper.getAvailableActions();
        String enforced;
        if (available.isEmpty()) {
            enforced = ALWAYS_AVAILABLE_ACTIONS.get(random.nextInt(ALWAYS_AVAILABLE_ACTIONS.size()));
        } else {
            enforced = available.get(pickAvailableIndex(available.size(), actionProbabilities));
        }
        enforcedCount.incrementAndGet();
        ReinforceMC.LOGGER.debug("Enforced action {} -> {}", action, enforced);
        return enforced;
    }
    
    private int pickAvailableIndex(int availableCount, float[] actionProbabilities) {
        if (actionProbabilities == null || actionProbabilities.length == 0) {
            return random.nextInt(availableCount);
        }
        int best = 0;
        for (int i = 1; i < Math.min(availableCount, actionProbabilities.length); i++) {
            if (actionProbabilities[i] > actionProbabilities[best]) {
                best = i;
            }
        }
        return best;
    }
    
    public List<String> getAlwaysAvailableActions() {
        return ALWAYS_AVAILABLE_ACTIONS;
    }
    
    public void setEnforcementEnabled(boolean enabled) {
        this.enforcementEnabled = enabled;
        ReinforceMC.LOGGER.info("Action availability enforcement {}", enabled ? "enabled" : "disabled");
    }
    
    public boolean isEnforcementEnabled() {
        return enforcementEnabled;
    }
    
    public EnforcementStats getStats() {
        return new EnforcementStats(checkedCount.get(), enforcedCount.get(), enforcementEnabled);
    }
}
