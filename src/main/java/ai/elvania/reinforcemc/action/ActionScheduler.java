package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

/**
 * Планировщик удержания: учитывает активные (нажатые) действия, ограничивает их число
 * настройкой одновременных действий и отпускает их по окончании удержания через callback.
 * Releases run on the client thread through minecraft.execute.
 */
public class ActionScheduler {
    /** Hold duration bounds in seconds; the RL step is 500 ms */
    private static final float MIN_HOLD_SECONDS = 0.1f;
    private static final float MAX_HOLD_SECONDS = 0.5f;
    
    public interface ActionReleaseCallback {
        void releaseAction(String actionName);
    }
    
    private final ActionMapper actionMapper;
    private final Set<String> activeActions = ConcurrentHashMap.newKeySet();
    private final Map<String, ScheduledFuture<?>> scheduledReleases = new ConcurrentHashMap<>();
    private final Random random = new Random();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ReinforceMC-ActionScheduler");
        thread.setDaemon(true);
        return thread;
    });
    private volatile ActionReleaseCallback releaseCallback;
    
    public ActionScheduler(ActionMapper actionMapper) {
        this.actionMapper = actionMapper;
    }
    
    public void setReleaseCallback(ActionReleaseCallback releaseCallback) {
        this.releaseCallback = releaseCallback;
    }
    
    /**
     * Only held inputs (keys and mouse buttons) take a slot. An action that is already active
     * can always be pressed again; otherwise the number of active actions must stay below the
     * limit (1 while simultaneous actions are disabled).
     */
    public boolean canExecuteSimultaneousAction(String actionName) {
        if (!actionMapper.getKeyMappings().containsKey(actionName) && !actionMapper.getMouseMappings().containsKey(actionName)) {
            return true;
        }
        if (activeActions.contains(actionName)) {
            return true;
        }
        int limit = actionMapper.getAvailableKeysConfig().isSimultaneousActionsEnabled()
            ? actionMapper.getAvailableKeysConfig().getMaxSimultaneousActions() : 1;
        return activeActions.size() < limit;
    }
    
    public void registerActiveAction(String actionName) {
        activeActions.add(actionName);
    }
    
    /**
     * A hold is only scheduled when something can end it
     */
    public boolean shouldHoldAction() {
        return releaseCallback != null;
    }
    
    /** Random hold duration in seconds */
    public float getRandomActionDuration() {
        return MIN_HOLD_SECONDS + random.nextFloat() * (MAX_HOLD_SECONDS - MIN_HOLD_SECONDS);
    }
    
    public void scheduleKeyRelease(String keyName, float holdDuration) {
        scheduleRelease(keyName, holdDuration);
    }
    
    public void scheduleMouseRelease(String buttonName, float holdDuration) {
        scheduleRelease(buttonName, holdDuration);
    }
    
    /**
     * A new hold replaces the pending release of the same action
     */
    private void scheduleRelease(String actionName, float holdSeconds) {
        ScheduledFuture<?> previous = scheduledReleases.put(actionName, scheduler.schedule(() -> {
            ActionReleaseCallback callback = releaseCallback;
            if (callback != null) {
                Minecraft.func_71410_x().execute(() -> callback.releaseAction(actionName));
            }
        }, (long) (holdSeconds * 1000), TimeUnit.MILLISECONDS));
        if (previous != null) {
            previous.cancel(false);
        }
        ReinforceMC.LOGGER.debug("Scheduled release of {} in {} s", actionName, holdSeconds);
    }
    
    public void releaseAction(String actionName) {
        ScheduledFuture<?> pending = scheduledReleases.remove(actionName);
        if (pending != null) {
            pending.cancel(false);
        }
        activeActions.remove(actionName);
    }
    
    public void releaseAllActions() {
        scheduledReleases.values().forEach(future -> future.cancel(false));
        scheduledReleases.clear();
        activeActions.clear();
    }
    
    public boolean hasActiveActions() {
        return !activeActions.isEmpty();
    }
}
