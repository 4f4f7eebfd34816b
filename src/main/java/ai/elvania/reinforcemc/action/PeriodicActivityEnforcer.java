package ai.elvania.reinforcemc.action;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;

/**
 * Защита от простоя нейросети: пока идет обучение, раз в CHECK_INTERVAL_MS проверяет время
 * последней активности и, если действий не было IDLE_LIMIT_MS, выполняет случайное доступное
 * действие через ActionExecutor (на клиентском потоке).
 */
public class PeriodicActivityEnforcer {
    private static final long IDLE_LIMIT_MS = 2000;
    private static final long CHECK_INTERVAL_MS = 500;
    
    private final ActionExecutor actionExecutor;
    private final Random random = new Random();
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "ReinforceMC-ActivityEnforcer");
        thread.setDaemon(true);
        return thread;
    });
    private ScheduledFuture<?> checkTask;
    private volatile boolean active = false;
    private volatile boolean trainingRunning = false;
    private volatile long lastActivityTime = System.currentTimeMillis();
    
    /**
     * Снимок состояния
     */
    public static class ActivityStats {
        public final boolean isActive;
        
        ActivityStats(boolean isActive) {
            this.isActive = isActive;
        }
    }
    
    public PeriodicActivityEnforcer(ActionExecutor actionExecutor) {
        this.actionExecutor = actionExecutor;
    }
    
    public synchronized void start() {
        if (active) {
            return;
        }
        active = true;
        trainingRunning = true;
        resetActivityTimer();
        checkTask = scheduler.scheduleAtFixedRate(this::checkActivity, CHECK_INTERVAL_MS, CHECK_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }
    
    public synchronized void stop() {
        active = false;
        trainingRunning = false;
        if (checkTask != null) {
            checkTask.cancel(false);
            checkTask = null;
        }
    }
    
    private void checkActivity() {
        if (!active || !trainingRunning || System.currentTimeMillis() - lastActivityTime < IDLE_LIMIT_MS) {
            return;
        }
        List<String> available = actionExecutor.getAvailableActions();
        if (available.isEmpty()) {
            return;
        }
        String action = available.get(random.nextInt(available.size()));
        resetActivityTimer();
        ReinforceMC.LOGGER.debug("No activity for {} ms, forcing action {}", IDLE_LIMIT_MS, action);
        Minecraft.func_71410_x().execute(() -> actionExecutor.executeAction(action, 1.0f));
    }
    
    public void setTrainingRunning(boolean running) {
        this.trainingRunning = running;
        if (running) {
            resetActivityTimer();
        }
    }
    
    public void notifyActivity() {
        lastActivityTime = System.currentTimeMillis();
    }
    
    public void resetActivityTimer() {
        lastActivityTime = System.currentTimeMillis();
    }
    
    public ActivityStats getStats() {
        return new ActivityStats(active);
    }
}
