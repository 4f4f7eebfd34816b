package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * THREAD-SAFE INPUT BUFFER - Double-buffering с версионным контролем
 * 
 * - Двойная буферизация снепшотов
 * - AtomicReference для перестановок
 * - Строгое версионирование
 */
public class ThreadSafeInputBuffer {
    
    /**
     * Неизменяемый снепшот входных данных
     */
    public static class InputSnapshot {
        public final float[] combinedInput;
        public final long timestamp;
        public final long version;
        public final String captureSource;
        public final boolean isValid;
        
        /**
         * Construction goes through create(); fields are final, and combinedInput is a copy taken
         * at construction.
         */
        private InputSnapshot(float[] combinedInput, long version, String captureSource) {
            // Создаем защитную копию массива
            this.combinedInput = combinedInput != null ? combinedInput.clone() : new float[0];
            this.timestamp = System.currentTimeMillis();
            this.version = version;
            this.captureSource = captureSource != null ? captureSource : "unknown";
            // isValid is computed from the array as passed; a null array gives an empty copy and
            // isValid false.
            this.isValid = validateInput(combinedInput);
        }
        
        public static InputSnapshot create(float[] input, long version, String source) {
            return new InputSnapshot(input, version, source);
        }
        
        /**
         * Проверяет свежесть данных
         */
        public boolean isFresh() {
            // Invalid snapshots are never fresh. The window is MAX_SNAPSHOT_AGE_MS from
            // construction: a snapshot built at t=1000 is fresh while the clock reads below 2000.
            return isValid && (System.currentTimeMillis() - timestamp) < MAX_SNAPSHOT_AGE_MS;
        }
        
        /**
         * Возвращает возраст данных в миллисекундах
         */
        public long getAge() {
            return System.currentTimeMillis() - timestamp;
        }
        
        /**
         * Валидация входных данных
         */
        private static boolean validateInput(float[] input) {
            if (input == null || input.length == 0) {
                return false;
            }
            
            // An array over MAX_INPUT_SIZE elements, or any NaN or infinite value, makes the
            // snapshot invalid. The scan stops and logs at the first bad value.
            if (input.length > MAX_INPUT_SIZE) { // Базовый лимит на размер
                ReinforceMC.LOGGER.warn("Input array too large: {} elements", input.length);
                return false;
            }
            
            // Проверяем на наличие некорректных значений
            for (float value : input) {
                if (!Float.isFinite(value)) {
                    ReinforceMC.LOGGER.warn("Invalid input value detected: {}", value);
                    return false;
                }
            }
            
            return true;
        }
        
        @Override
        public String toString() {
            return String.format("InputSnapshot{version=%d, timestamp=%d, age=%dms, size=%d, source=%s, valid=%s}",
                version, timestamp, getAge(), combinedInput.length, captureSource, isValid);
        }
    }
    
    // Двойная буферизация
    private final AtomicReference<InputSnapshot> primarySnapshot = new AtomicReference<>(null);
    private final AtomicReference<InputSnapshot> secondarySnapshot = new AtomicReference<>(null);
    
    // Отслеживание версий
    private final AtomicLong version = new AtomicLong(0);
    
    // Блокировка для критических операций
    private final ReadWriteLock lock = new ReentrantReadWriteLock(true);
    
    // Статистика
    private final AtomicLong totalWrites = new AtomicLong(0);
    private final AtomicLong totalReads = new AtomicLong(0);
    private final AtomicLong lastWriteTime = new AtomicLong(0);
    private final AtomicLong lastReadTime = new AtomicLong(0);
    // Начало периода, по которому считаются средние частоты
    private final long creationTime = System.currentTimeMillis();
    
    // Параметры freshness
    // The main thread captures every 450 ms and a step reads every 500 ms, so a snapshot may be
    // up to about 500 ms old when the next step reads it.
    private static final long MAX_SNAPSHOT_AGE_MS = 1000;
    // Макс. размер входных данных: the largest input the Input Config screen sets, a 480x270
    // screenshot (388800) with every tracker at its maximum (80 + 22 + 20 mobs * 10 + 38 + 40).
    private static final int MAX_INPUT_SIZE = 480 * 270 * 3 + NetworkConfiguration.PLAYER_FEATURES
            + NetworkConfiguration.STATS_FEATURES + 20 * 10 + NetworkConfiguration.ENVIRONMENT_FEATURES
            + NetworkConfiguration.COMBAT_FEATURES;
    
    public ThreadSafeInputBuffer() {
        ReinforceMC.LOGGER.info("ThreadSafeInputBuffer initialized with double-buffering and version control");
    }
    
    /**
     * Записывает новые входные данные с атомарным обновлением
     */
    public void writeInputData(float[] inputData, String source) {
        // Null or empty input returns before the lock is taken and before the version moves, so it
        // uses up no version number.
        if (inputData == null || inputData.length == 0) {
            ReinforceMC.LOGGER.debug("Attempted to write null or empty input data");
            return;
        }
        
        try {
            // The write lock serialises writers and clear(), so versions are published in
            // increasing order.
            lock.writeLock().lock();
            
            // Получаем следующую версию
            long newVersion = version.incrementAndGet();
            
            // Создаем новый снепшот
            InputSnapshot newSnapshot = InputSnapshot.create(inputData, newVersion, source);
            
            if (!newSnapshot.isValid) {
                ReinforceMC.LOGGER.warn("Invalid input data rejected from source: {}", source);
                // Returning here still runs the finally block, which releases the write lock.
                return;
            }
            
            // Атомарная перестановка буферов
            primarySnapshot.set(newSnapshot);
            // After every accepted write both references hold the same snapshot. clear() nulls
            // both.
            secondarySnapshot.set(newSnapshot); // Дублируем для надежности
            
            // Обновляем статистику
            totalWrites.incrementAndGet();
            lastWriteTime.set(System.currentTimeMillis());
            
            ReinforceMC.LOGGER.debug("Input data written: version={}, size={}, source={}", 
                newVersion, inputData.length, source);
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error writing input data from source: " + source, e);
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Читает самые свежие входные данные
     */
    public InputSnapshot readInputData() {
        try {
            lock.readLock().lock();
            
            // Пробуем основной буфер
            InputSnapshot primary = primarySnapshot.get();
            // Returns null when nothing fresh exists: before the first write, after clear(), or
            // MAX_SNAPSHOT_AGE_MS or more after the last accepted write. Callers must handle null.
            if (primary != null && primary.isFresh()) {
                // Reads are counted only when a snapshot is returned.
                totalReads.incrementAndGet();
                lastReadTime.set(System.currentTimeMillis());
                
                ReinforceMC.LOGGER.debug("Input data read: {}", primary);
                return primary;
            }
            
            // Fallback к вторичному буферу
            InputSnapshot secondary = secondarySnapshot.get();
            if (secondary != null && secondary.isFresh()) {
                totalReads.incrementAndGet();
                lastReadTime.set(System.currentTimeMillis());
                
                ReinforceMC.LOGGER.debug("Input data read from secondary: {}", secondary);
                return secondary;
            }
            
            // Если нет свежих данных
            ReinforceMC.LOGGER.debug("No fresh input data available. Primary: {}, Secondary: {}", 
                primary != null ? "age=" + primary.getAge() + "ms" : "null",
                secondary != null ? "age=" + secondary.getAge() + "ms" : "null");
            
            return null;
            
        } catch (Exception e) {
            ReinforceMC.LOGGER.error("Error reading input data", e);
            return null;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Проверяет, есть ли свежие данные
     */
    public boolean hasValidData() {
        try {
            lock.readLock().lock();
            
            InputSnapshot primary = primarySnapshot.get();
            if (primary != null && primary.isFresh()) {
                return true;
            }
            
            InputSnapshot secondary = secondarySnapshot.get();
            return secondary != null && secondary.isFresh();
            
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Возвращает текущую версию данных
     */
    public long getCurrentVersion() {
        // Read without the lock; it may already count a write that has not yet been published or
        // that will be rejected.
        return version.get();
    }
    
    /**
     * Возвращает статистику буфера
     */
    public BufferStats getStats() {
        try {
            lock.readLock().lock();
            
            BufferStats stats = new BufferStats();
            stats.currentVersion = version.get();
            stats.totalWrites = totalWrites.get();
            stats.totalReads = totalReads.get();
            stats.lastWriteTime = lastWriteTime.get();
            stats.lastReadTime = lastReadTime.get();
            stats.creationTime = creationTime;
            
            InputSnapshot primary = primarySnapshot.get();
            InputSnapshot secondary = secondarySnapshot.get();
            
            // -1 marks an empty slot rather than an age.
            stats.primarySnapshotAge = primary != null ? primary.getAge() : -1;
            stats.secondarySnapshotAge = secondary != null ? secondary.getAge() : -1;
            // This takes the read lock again while it is held. ReentrantReadWriteLock lets the
            // holding thread re-acquire a read lock, even in fair mode.
            stats.hasFreshData = hasValidData();
            
            if (primary != null) {
                stats.primarySnapshotValid = primary.isValid;
                stats.primarySnapshotSize = primary.combinedInput.length;
                stats.primarySnapshotSource = primary.captureSource;
            }
            
            return stats;
            
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Очищает все буферы
     */
    public void clear() {
        try {
            lock.writeLock().lock();
            
            primarySnapshot.set(null);
            secondarySnapshot.set(null);
            // The next write after clear() gets version 1 again. Totals and last read and write
            // times are kept.
            version.set(0);
            
            ReinforceMC.LOGGER.info("ThreadSafeInputBuffer cleared");
            
        } finally {
            lock.writeLock().unlock();
        }
    }
    
    /**
     * Статистика буфера
     */
    public static class BufferStats {
        public long currentVersion = 0;
        public long totalWrites = 0;
        public long totalReads = 0;
        public long lastWriteTime = 0;
        public long lastReadTime = 0;
        public long creationTime = 0;
        public long primarySnapshotAge = -1;
        public long secondarySnapshotAge = -1;
        public boolean hasFreshData = false;
        public boolean primarySnapshotValid = false;
        public int primarySnapshotSize = 0;
        public String primarySnapshotSource = "";
        
        /**
         * Средняя частота записи (в секунду)
         */
        public double getWriteRate() {
            // The span runs from the buffer's creation until now. For example, 50 writes in a
            // buffer created 10 s ago give 5 writes/s. With no writes the count is 0, so the rate
            // is 0.
            long timeSpan = System.currentTimeMillis() - creationTime;
            return timeSpan > 0 ? (totalWrites * 1000.0) / timeSpan : 0.0;
        }
        
        /**
         * Средняя частота чтения (в секунду)
         */
        public double getReadRate() {
            long timeSpan = System.currentTimeMillis() - creationTime;
            return timeSpan > 0 ? (totalReads * 1000.0) / timeSpan : 0.0;
        }
        
        @Override
        public String toString() {
            return String.format("BufferStats{version=%d, writes=%d, reads=%d, writeRate=%.1f/s, readRate=%.1f/s, freshData=%s, primaryAge=%dms}",
                currentVersion, totalWrites, totalReads, getWriteRate(), getReadRate(), hasFreshData, primarySnapshotAge);
        }
    }
}
