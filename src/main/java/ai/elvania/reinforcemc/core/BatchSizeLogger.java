package ai.elvania.reinforcemc.core;

import ai.elvania.reinforcemc.ReinforceMC;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.locks.ReentrantLock;

/**
 * BatchSizeLogger - Simple logging system to track batch size changes during training
 * Logs batch size settings to the batch.log file
 */
public class BatchSizeLogger {
    
    private static final String LOG_FILE_NAME = "batch.log";
    private static final DateTimeFormatter TIMESTAMP_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
    
    private final Path logFilePath;
    private final ReentrantLock writeLock = new ReentrantLock();
    private boolean initialized = false;
    
    public BatchSizeLogger() {
        // Create log path in the runs directory
        Path runsDir = Paths.get("run", "mods", "reinforcemc", "runs");
        this.logFilePath = runsDir.resolve(LOG_FILE_NAME);
        
        // Initialize log file
        initializeLogFile();
    }
    
    /**
     * Initialize the log file and write header if new
     */
    private void initializeLogFile() {
        try {
            // Ensure runs directory exists
            Files.createDirectories(logFilePath.getParent());
            
            // Create file with header if it doesn't exist
            if (!Files.exists(logFilePath)) {
                Files.createFile(logFilePath);
                writeHeader();
            }
            
            // If directory or file creation fails, initialized stays false. Every logging method
            // then returns at once, except logSessionStart, which retries initialization.
            initialized = true;
            ReinforceMC.LOGGER.info("BatchSizeLogger initialized - log file: {}", logFilePath.toAbsolutePath());
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to initialize BatchSizeLogger: ", e);
            initialized = false;
        }
    }
    
    /**
     * Write file header
     */
    private void writeHeader() {
        try {
            String header = String.format("# Batch Size Training Log - Session started: %s%n", 
                    LocalDateTime.now().format(TIMESTAMP_FORMAT));
            header += "# Format: [TIMESTAMP] STEP=<step> BATCH_SIZE=<size> SOURCE=<source>\n";
            
            // APPEND is used without CREATE, so a write throws if the file is deleted after
            // initialization. The file is not recreated, and each such failure is only logged.
            Files.write(logFilePath, header.getBytes(), StandardOpenOption.APPEND);
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to write header to batch log: ", e);
        }
    }
    
    /**
     * Log current batch size with timestamp and context
     * @param trainingStep Current training step number
     * @param batchSize Current batch size setting
     * @param source Source of the batch size (e.g., "GUI", "TrainingConfiguration", "ModelSave")
     */
    public void logTrainingStep(int trainingStep, int batchSize, String source) {
        if (!initialized) {
            return;
        }
        
        // The lock serializes writes within this instance so concurrent entries do not interleave
        // in the file.
        writeLock.lock();
        try {
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
            // getBytes() encodes with the platform default charset.
            String logEntry = String.format("[%s] STEP=%d BATCH_SIZE=%d SOURCE=%s%n", 
                    timestamp, trainingStep, batchSize, source);
            
            // Write immediately to the file
            Files.write(logFilePath, logEntry.getBytes(), StandardOpenOption.APPEND);
            
            // Debug logging for the first steps and every 100th step
            if (trainingStep < 10 || trainingStep % 100 == 0) {
                ReinforceMC.LOGGER.debug("BATCH LOG: Step {} - batch size {} logged to file", 
                        trainingStep, batchSize);
            }
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to write to batch log file: ", e);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Log batch size from TrainingConfiguration
     * @param trainingStep Current training step
     * @param batchSize Batch size from configuration
     */
    public void logFromConfiguration(int trainingStep, int batchSize) {
        logTrainingStep(trainingStep, batchSize, "TrainingConfiguration");
    }
    
    /**
     * Log batch size during model save
     * @param trainingStep Current training step
     * @param batchSize Batch size during save operation
     */
    public void logModelSave(int trainingStep, int batchSize) {
        logTrainingStep(trainingStep, batchSize, "ModelSave");
    }
    
    /**
     * Log batch size during model load
     * @param batchSize Batch size during load operation
     */
    public void logModelLoad(int batchSize) {
        // Model loads are always recorded as step 0.
        logTrainingStep(0, batchSize, "ModelLoad");
    }
    
    /**
     * Log batch size initialization (new training session)
     * @param batchSize Initial batch size
     * @param configSummary Summary of current configuration
     */
    public void logSessionStart(int batchSize, String configSummary) {
        if (!initialized) {
            // If the retry also fails, the write below is still attempted. Its IOException is
            // logged and nothing is written.
            initializeLogFile();
        }
        
        writeLock.lock();
        try {
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
            String logEntry = String.format("%n# === NEW TRAINING SESSION STARTED: %s ===%n", timestamp);
            logEntry += String.format("# Initial Configuration: %s%n", configSummary);
            logEntry += String.format("[%s] STEP=0 BATCH_SIZE=%d SOURCE=SessionStart%n", 
                    timestamp, batchSize);
            
            Files.write(logFilePath, logEntry.getBytes(), StandardOpenOption.APPEND);
            ReinforceMC.LOGGER.info("BATCH LOG: New training session logged - batch size: {}", batchSize);
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to log session start: ", e);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Log corruption repair event
     * @param corruptedValue The corrupted batch size value
     * @param repairedValue The repaired batch size value
     * @param source Source of corruption
     */
    public void logCorruptionRepair(int corruptedValue, int repairedValue, String source) {
        if (!initialized) {
            return;
        }
        
        writeLock.lock();
        try {
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
            String logEntry = String.format("[%s] CORRUPTION_DETECTED CORRUPTED=%d REPAIRED=%d SOURCE=%s%n", 
                    timestamp, corruptedValue, repairedValue, source);
            
            Files.write(logFilePath, logEntry.getBytes(), StandardOpenOption.APPEND);
            ReinforceMC.LOGGER.warn("BATCH LOG: Corruption repair logged - {} -> {} ({})", 
                    corruptedValue, repairedValue, source);
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to log corruption repair: ", e);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Log GUI change event
     * @param oldValue Previous batch size value  
     * @param newValue New batch size value from GUI
     */
    public void logGUIChange(int oldValue, int newValue) {
        if (!initialized) {
            return;
        }
        
        writeLock.lock();
        try {
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
            String logEntry = String.format("[%s] GUI_CHANGE OLD=%d NEW=%d SOURCE=GUI%n", 
                    timestamp, oldValue, newValue);
            
            Files.write(logFilePath, logEntry.getBytes(), StandardOpenOption.APPEND);
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to log GUI change: ", e);
        } finally {
            writeLock.unlock();
        }
    }
    
    /**
     * Get the path to the batch log file
     * @return Path to batch.log file
     */
    public Path getLogFilePath() {
        return logFilePath;
    }
    
    /**
     * Check if logger is properly initialized
     * @return true if ready to log, false otherwise
     */
    public boolean isInitialized() {
        return initialized;
    }
    
    /**
     * Shutdown logger and write a session end marker
     */
    public void shutdown() {
        // This method only appends an end marker and releases nothing. The logger stays usable
        // afterwards, and each further call adds another marker.
        if (!initialized) {
            return;
        }
        
        writeLock.lock();
        try {
            String timestamp = LocalDateTime.now().format(TIMESTAMP_FORMAT);
            String logEntry = String.format("[%s] SESSION_END SOURCE=Shutdown%n", timestamp);
            
            Files.write(logFilePath, logEntry.getBytes(), StandardOpenOption.APPEND);
            ReinforceMC.LOGGER.info("BatchSizeLogger shutdown complete");
            
        } catch (IOException e) {
            ReinforceMC.LOGGER.error("Failed to log shutdown: ", e);
        } finally {
            writeLock.unlock();
        }
    }
}
