package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;

/**
 * TIME MANAGER - Управление временем в игре
 * 
 * Сравнивает ход игрового времени с системным и подстраивает интервалы под
 * обнаруженное ускорение.
 * 
 * Возможности:
 * - Детектирование ускорения времени
 * - Масштабирование таймеров под текущую скорость
 * - Адаптивное управление интервалами обновлений
 */
public class TimeManager {

    private static TimeManager instance;
    
    // === ДЕТЕКТИРОВАНИЕ УСКОРЕНИЯ ВРЕМЕНИ ===
    private final AtomicLong lastGameTick = new AtomicLong(0);
    private final AtomicLong lastSystemTime = new AtomicLong(System.currentTimeMillis());
    /**
     * Volatile so that interval getters on other threads see the latest value.
     */
    private volatile float speedMultiplier = 1.0f;
    
    // Сглаженные значения для избежания ложных срабатываний
    private final Queue<Float> speedSamples = new ArrayDeque<>();
    private static final int SPEED_SAMPLE_SIZE = 20; // 20 последних измерений
    private static final long SPEED_DETECTION_INTERVAL_MS = 1000; // 1 секунда между измерениями
    
    // === АДАПТИВНЫЕ ИНТЕРВАЛЫ ===
    // Базовые интервалы (соответствуют обычной скорости времени)
    public static final long BASE_RL_UPDATE_INTERVAL = 120;
    public static final long BASE_PERIODIC_CHECK_INTERVAL = 500; // Периодическая проверка
    public static final long BASE_FORCE_ACTIVITY_INTERVAL = 2000; // Принудительное действие
    public static final long BASE_MIN_ACTIVITY_INTERVAL = 100;   // LOOK/TAP действия
    
    // Адаптированные интервалы - время хранения текущих значений
    private volatile long adaptiveRLUpdateInterval = BASE_RL_UPDATE_INTERVAL;
    private volatile long adaptivePeriodicCheckInterval = BASE_PERIODIC_CHECK_INTERVAL;
    private volatile long adaptiveForceActivityInterval = BASE_FORCE_ACTIVITY_INTERVAL;
    private volatile long adaptiveMinActivityInterval = BASE_MIN_ACTIVITY_INTERVAL;
    
    // === СТАТИСТИКА ===
    private volatile long totalSpeedDetections = 0;
    private volatile float maxDetectedSpeed = 1.0f;
    private volatile float avgDetectedSpeed = 1.0f;

    /**
     * Private constructor for singleton pattern.
     */
    private TimeManager() {
        ReinforceMC.LOGGER.info("TimeManager initialized - Cheat Engine compatibility enabled");
    }

    /**
     * Get the singleton instance.
     */
    public static TimeManager getInstance() {
        if (instance == null) {
            synchronized (TimeManager.class) {
                if (instance == null) {
                    instance = new TimeManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Главный метод обновления
     * Детектирует ускорение времени и корректирует интервалы
     */
    public void update() {
        Minecraft minecraft = Minecraft.func_71410_x();
        // Returns before touching the baselines while field_71441_e is null. The first measurement
        // afterwards spans the whole gap.
        if (minecraft.field_71441_e == null) return;
        
        long currentSystemTime = System.currentTimeMillis();
        long currentGameTime = minecraft.field_71441_e.func_82737_E();
        
        // Измеряем ускорение только каждую секунду для стабильности
        long systemElapsed = currentSystemTime - lastSystemTime.get();
        // A measurement happens only once at least 1000 ms have passed since the last baseline.
        // Calls in between change nothing.
        if (systemElapsed >= SPEED_DETECTION_INTERVAL_MS) {
            long gameTimeElapsed = currentGameTime - lastGameTick.get();
            
            // lastGameTick starts at 0, so the first pass only records a baseline. Passes where
            // game time did not advance add no sample but still move the baseline below.
            if (gameTimeElapsed > 0 && lastGameTick.get() > 0) {
                float previousSpeed = speedMultiplier;
                // Ожидаемое количество тиков в реальном времени
                float expectedTicks = (systemElapsed / 1000.0f) * 20.0f; // 20 тиков/сек в норме
                float actualTicks = gameTimeElapsed;
                
                // Вычисляем текущий множитель скорости
                float rawSpeedMultiplier = actualTicks / expectedTicks;
                
                // Добавляем в скользящее окно для сглаживания
                synchronized (speedSamples) {
                    speedSamples.offer(rawSpeedMultiplier);
                    // The window holds the latest 20 samples. It is never empty after the offer,
                    // so the 1.0 default is not reached.
                    if (speedSamples.size() > SPEED_SAMPLE_SIZE) {
                        speedSamples.poll(); // Удаляем самый старый
                    }
                    
                    // Вычисляем среднее значение (сглаживание)
                    float smoothedSpeed = (float) speedSamples.stream()
                        .mapToDouble(Float::doubleValue)
                        .average()
                        .orElse(1.0);
                    
                    // Обновляем текущий множитель скорости
                    updateSpeedMultiplier(smoothedSpeed, rawSpeedMultiplier);
                }
                
                totalSpeedDetections++;
                
                // Логируем только значительные изменения скорости
                if (Math.abs(rawSpeedMultiplier - speedMultiplier) > 0.5f) {
                    ReinforceMC.LOGGER.info("Speed change detected: {}x -> {}x (measured: {}x, {} samples)", 
                        previousSpeed, getSmoothedSpeed(), rawSpeedMultiplier, speedSamples.size());
                }
            }
            
            // Сохраняем текущие значения для следующего замера
            lastSystemTime.set(currentSystemTime);
            lastGameTick.set(currentGameTime);
        }
    }
    
    /**
     * Обновляет множитель скорости и соответствующие интервалы
     */
    private void updateSpeedMultiplier(float smoothedSpeed, float rawSpeed) {
        // Используем сглаженное значение для стабильности
        this.speedMultiplier = smoothedSpeed;
        this.avgDetectedSpeed = smoothedSpeed;
        // The maximum tracks raw samples, so a single spike raises it. The average field is simply
        // the latest smoothed value.
        this.maxDetectedSpeed = Math.max(this.maxDetectedSpeed, rawSpeed);
        
        // Адаптируем интервалы пропорционально скорости
        updateAdaptiveIntervals();
    }
    
    /**
     * Обновляет адаптированные интервалы на основе текущей скорости
     */
    private void updateAdaptiveIntervals() {
        // Чем выше скорость, тем меньше должны быть интервалы
        // Для скорости 2.0x интервалы должны быть в 2 раза меньше
        float intervalScale = Math.max(0.1f, 1.0f / speedMultiplier);
        
        this.adaptiveRLUpdateInterval = Math.round(BASE_RL_UPDATE_INTERVAL * intervalScale);
        this.adaptivePeriodicCheckInterval = Math.round(BASE_PERIODIC_CHECK_INTERVAL * intervalScale);
        this.adaptiveForceActivityInterval = Math.round(BASE_FORCE_ACTIVITY_INTERVAL * intervalScale);
        this.adaptiveMinActivityInterval = Math.round(BASE_MIN_ACTIVITY_INTERVAL * intervalScale);
        
        // Минимальные пределы для предотвращения слишком частых выполнений
        adaptiveRLUpdateInterval = Math.max(10, adaptiveRLUpdateInterval);           // Макс 100Hz
        adaptivePeriodicCheckInterval = Math.max(50, adaptivePeriodicCheckInterval); // Макс 20Hz
        adaptiveForceActivityInterval = Math.max(200, adaptiveForceActivityInterval); // Макс 5Hz
        adaptiveMinActivityInterval = Math.max(10, adaptiveMinActivityInterval);      // Макс 100 действий/сек
    }
    
    /**
     * Возвращает текущий множитель скорости времени (сглаженный)
     */
    public float getSmoothedSpeed() {
        return speedMultiplier;
    }
    
    /**
     * Возвращает адаптированные интервалы для различных типов операций
     */
    public long getAdaptiveRLUpdateInterval() {
        return adaptiveRLUpdateInterval;
    }
    
    public long getAdaptivePeriodicCheckInterval() {
        return adaptivePeriodicCheckInterval;
    }
    
    public long getAdaptiveForceActivityInterval() {
        return adaptiveForceActivityInterval;
    }
    
    public long getAdaptiveMinActivityInterval() {
        return adaptiveMinActivityInterval;
    }
    
    /**
     * Масштабирует интервал в зависимости от ускорения времени
     * @param baseIntervalMs базовый интервал в миллисекундах
     * @return интервал, скорректированный под текущее ускорение
     */
    public long scaleInterval(long baseIntervalMs) {
        float intervalScale = Math.max(0.1f, 1.0f / speedMultiplier);
        // Never below 1 ms; base 1000 at speed 4 gives 250.
        return Math.max(1, Math.round(baseIntervalMs * intervalScale));
    }
    
    /**
     * Масштабирует продолжительность операции в зависимости от ускорения времени
     * @param baseDurationMs базовая продолжительность
     * @return продолжительность, скорректированная под текущее ускорение
     */
    public float scaleDuration(float baseDurationMs) {
        float intervalScale = Math.max(0.1f, 1.0f / speedMultiplier);
        // Never below 0.1 ms.
        return Math.max(0.1f, baseDurationMs * intervalScale);
    }
    
    /**
     * Проверяет, прошло ли достаточно времени с адаптацией к ускорению
     * @param lastCheckTime - время последнего выполнения (в мс)
     * @param intervalMs - базовый желаемый интервал (в мс)
     * @return true если пора выполнить действие
     */
    public boolean hasIntervalPassed(long lastCheckTime, long intervalMs) {
        long currentTime = System.currentTimeMillis();
        long adaptiveInterval = scaleInterval(intervalMs);
        // Compares wall-clock time. A base of 500 at speed 2 passes after 250 ms.
        return (currentTime - lastCheckTime) >= adaptiveInterval;
    }
    
    /**
     * Возвращает системное время в мс, умноженное на текущий множитель скорости
     */
    public long getScaledCurrentTime() {
        // Scales absolute epoch milliseconds, so values are comparable only while speedMultiplier
        // is unchanged.
        return Math.round(System.currentTimeMillis() * (double) speedMultiplier);
    }
    
    /**
     * Возвращает статистику по времени для отладки
     */
    public TimeStats getStats() {
        // sampleCount is read under the lock that guards the queue. The other fields are volatile
        // reads and may come from different updates.
        synchronized (speedSamples) {
            return new TimeStats(
                speedMultiplier,
                avgDetectedSpeed,
                maxDetectedSpeed,
                totalSpeedDetections,
                speedSamples.size(),
                adaptiveRLUpdateInterval,
                adaptivePeriodicCheckInterval,
                adaptiveForceActivityInterval,
                adaptiveMinActivityInterval
            );
        }
    }
    
    /**
     * Сбрасывает все измерения и возвращается к исходному состоянию
     */
    public void reset() {
        synchronized (speedSamples) {
            speedSamples.clear();
            // The measurement baselines are kept, so the next sample uses the existing
            // lastGameTick and lastSystemTime.
            speedMultiplier = 1.0f;
            avgDetectedSpeed = 1.0f;
            maxDetectedSpeed = 1.0f;
            totalSpeedDetections = 0;
            updateAdaptiveIntervals();
        }
        ReinforceMC.LOGGER.info("TimeManager reset - speed detection recalibrated");
    }
    
    /**
     * Устанавливает принудительный множитель скорости
     */
    public void setSpeedMultiplier(float multiplier) {
        // Clamped to at least 0.1, so intervals grow to at most 10x their base. The log shows the
        // requested value. The next measurement in update() overwrites this value.
        this.speedMultiplier = Math.max(0.1f, multiplier);
        updateAdaptiveIntervals();
        ReinforceMC.LOGGER.info("Speed multiplier manually set to: {}x", multiplier);
    }
    
    /**
     * Проверяет, находится ли игра в ускоренном режиме
     */
    public boolean isGameAccelerated() {
        // Same 1.1 threshold as TimeStats.isAccelerated.
        return speedMultiplier > 1.1f; // Более 10% быстрее нормы
    }
    
    /**
     * Возвращает строку с информацией о текущем состоянии времени
     */
    public String getStatusString() {
        return String.format("Speed: %.2fx, RL: %dms, Periodic: %dms, Force: %dms", 
            speedMultiplier, adaptiveRLUpdateInterval, adaptivePeriodicCheckInterval, adaptiveForceActivityInterval);
    }
    
    /**
     * Класс для статистики времени
     */
    public static class TimeStats {
        public final float currentSpeed;
        public final float averageSpeed; 
        public final float maxSpeed;
        public final long totalDetections;
        public final int sampleCount;
        public final long adaptiveRLInterval;
        public final long adaptivePeriodicInterval;
        public final long adaptiveForceInterval;
        public final long adaptiveMinInterval;
        
        public TimeStats(float currentSpeed, float averageSpeed, float maxSpeed, 
                        long totalDetections, int sampleCount,
                        long adaptiveRLInterval, long adaptivePeriodicInterval, 
                        long adaptiveForceInterval, long adaptiveMinInterval) {
            this.currentSpeed = currentSpeed;
            this.averageSpeed = averageSpeed;
            this.maxSpeed = maxSpeed;
            this.totalDetections = totalDetections;
            this.sampleCount = sampleCount;
            this.adaptiveRLInterval = adaptiveRLInterval;
            this.adaptivePeriodicInterval = adaptivePeriodicInterval;
            this.adaptiveForceInterval = adaptiveForceInterval;
            this.adaptiveMinInterval = adaptiveMinInterval;
        }
        
        public boolean isAccelerated() {
            return currentSpeed > 1.1f;
        }
        
        public String getFormattedSpeed() {
            return String.format("%.2fx", currentSpeed);
        }
    }
}
