/*
 * Records, logs and reacts to error events through one lazily created shared instance. Each call
 * to handleError builds a timestamped ErrorEvent and then, in a fixed order, increments one
 * category counter and one severity counter, prepends the event to a capped newest-first history,
 * logs it at a level chosen by severity, runs the optional recovery action, and finally notifies
 * registered listeners. safeExecute and safeCall wrap caller code and send any Exception it throws
 * into this same path at MEDIUM severity. Counters, history and listeners are shared by all
 * callers, so the collections used are the concurrent ones.
 */
package ai.elvania.reinforcemc.util;

import ai.elvania.reinforcemc.ReinforceMC;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Centralized error handling utilities for ReinforceMC mod.
 * Provides consistent error categorization, recovery mechanisms, and logging.
 */
public class ErrorHandler {
    
    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a non-null reference to a half-constructed handler.
     */
    private static volatile ErrorHandler instance;
    private static final Object lock = new Object();
    
    /**
     * Error categories for classification and recovery strategies
     */
    public enum ErrorCategory {
        NEURAL_NETWORK("Neural Network"),
        ACTION_EXECUTION("Action Execution"),
        INPUT_PROCESSING("Input Processing"),
        GUI_RENDERING("GUI Rendering"),
        FILE_IO("File I/O"),
        CONFIGURATION("Configuration"),
        TRAINING("Training"),
        PERFORMANCE("Performance"),
        UNKNOWN("Unknown");
        
        private final String displayName;
        
        ErrorCategory(String displayName) {
            this.displayName = displayName;
        }
        
        public String getDisplayName() {
            return displayName;
        }
    }
    
    /**
     * Error severity levels for appropriate handling
     */
    public enum ErrorSeverity {
        CRITICAL("Critical", 4),
        HIGH("High", 3),
        MEDIUM("Medium", 2),
        LOW("Low", 1),
        INFO("Info", 0);
        
        private final String displayName;
        private final int level;
        
        ErrorSeverity(String displayName, int level) {
            this.displayName = displayName;
            this.level = level;
        }
        
        public String getDisplayName() {
            return displayName;
        }
        
        public int getLevel() {
            return level;
        }
    }
    
    // Error statistics and tracking
    private final ConcurrentHashMap<ErrorCategory, AtomicLong> errorCounts = new ConcurrentHashMap<>();
    /**
     * getTotalErrorCount sums this map, since every event adds exactly one to one severity.
     */
    private final ConcurrentHashMap<ErrorSeverity, AtomicLong> severityCounts = new ConcurrentHashMap<>();
    /**
     * A copy-on-write list lets listeners be added or removed while notifyErrorListeners is
     * iterating; the loop walks the snapshot taken when it started.
     */
    private final List<Consumer<ErrorEvent>> errorListeners = new CopyOnWriteArrayList<>();
    
    // Error history for debugging
    private final List<ErrorEvent> recentErrors = new CopyOnWriteArrayList<>();
    /**
     * Cap for recentErrors; addToRecentErrors drops the oldest entries past this count.
     */
    private static final int MAX_RECENT_ERRORS = 100;
    
    /**
     * Represents an error event with context information
     */
    public static class ErrorEvent {
        public final ErrorCategory category;
        public final ErrorSeverity severity;
        public final String message;
        public final Throwable throwable;
        public final Runnable recoveryAction;
        public final long timestamp;
        
        public ErrorEvent(ErrorCategory category, ErrorSeverity severity, String message, 
                         Throwable throwable, Runnable recoveryAction) {
            this.category = category;
            this.severity = severity;
            this.message = message;
            this.throwable = throwable;
            this.recoveryAction = recoveryAction;
            // Taken when the event is built at the start of handleError, before logging, recovery
            // or listener calls.
            this.timestamp = System.currentTimeMillis();
        }
        
        public String getFormattedTimestamp() {
            // A new formatter per call, since SimpleDateFormat instances are not safe to share
            // across threads; only 24-hour time of day is shown, in the default time zone.
            return new SimpleDateFormat("HH:mm:ss").format(new Date(timestamp));
        }
        
        @Override
        public String toString() {
            return String.format("[%s][%s][%s] %s", 
                getFormattedTimestamp(), category.getDisplayName(), severity.getDisplayName(), message);
        }
    }
    
    /**
     * Every category and severity gets a counter here, so later get calls on these maps find an
     * entry for any enum value.
     */
    private ErrorHandler() {
        // Initialize error counters
        for (ErrorCategory category : ErrorCategory.values()) {
            errorCounts.put(category, new AtomicLong(0));
        }
        for (ErrorSeverity severity : ErrorSeverity.values()) {
            severityCounts.put(severity, new AtomicLong(0));
        }
        
        ReinforceMC.LOGGER.info("Initialized centralized error handler");
    }
    
    public static ErrorHandler getInstance() {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ErrorHandler();
                }
            }
        }
        return instance;
    }
    
    /**
     * Handles an error with comprehensive logging and recovery
     */
    public void handleError(ErrorCategory category, ErrorSeverity severity, String message, Throwable throwable) {
        // A null recovery action makes executeRecoveryAction do nothing.
        handleError(category, severity, message, throwable, null);
    }
    
    /**
     * Handles an error with recovery action
     */
    public void handleError(ErrorCategory category, ErrorSeverity severity, String message, 
                           Throwable throwable, Runnable recoveryAction) {
        
        // Statistics and history are updated before logging and recovery, so they reflect the
        // event even if those later steps run slowly; listeners come last and see the event after
        // its recovery action has run or failed.
        ErrorEvent event = new ErrorEvent(category, severity, message, throwable, recoveryAction);
        
        // Update statistics
        updateErrorStatistics(category, severity);
        
        // Add to recent errors
        addToRecentErrors(event);
        
        // Log the error
        logError(event);
        
        // Execute recovery action if provided
        executeRecoveryAction(event);
        
        // Notify listeners
        notifyErrorListeners(event);
    }
    
    /**
     * Convenience method for critical errors
     */
    public void handleCriticalError(ErrorCategory category, String message, Throwable throwable) {
        handleError(category, ErrorSeverity.CRITICAL, message, throwable);
    }
    
    /**
     * Convenience method for critical errors with recovery
     */
    public void handleCriticalError(ErrorCategory category, String message, Throwable throwable, Runnable recoveryAction) {
        handleError(category, ErrorSeverity.CRITICAL, message, throwable, recoveryAction);
    }
    
    /**
     * Convenience method for high priority errors
     */
    public void handleHighPriorityError(ErrorCategory category, String message, Throwable throwable) {
        handleError(category, ErrorSeverity.HIGH, message, throwable);
    }
    
    /**
     * Convenience method for medium priority errors
     */
    public void handleMediumPriorityError(ErrorCategory category, String message, Throwable throwable) {
        handleError(category, ErrorSeverity.MEDIUM, message, throwable);
    }
    
    /**
     * Convenience method for low priority errors
     */
    public void handleLowPriorityError(ErrorCategory category, String message, Throwable throwable) {
        handleError(category, ErrorSeverity.LOW, message, throwable);
    }
    
    /**
     * Convenience method for informational messages
     */
    public void handleInfo(ErrorCategory category, String message) {
        // INFO events still count toward the statistics and the total in getErrorSummary.
        handleError(category, ErrorSeverity.INFO, message, null);
    }
    
    /**
     * Safely executes an operation with automatic error handling
     */
    public void safeExecute(ErrorCategory category, String operationName, Runnable operation) {
        safeExecute(category, operationName, operation, null);
    }
    
    /**
     * Safely executes an operation with recovery action
     */
    public void safeExecute(ErrorCategory category, String operationName, Runnable operation, Runnable recoveryAction) {
        try {
            operation.run();
        } catch (Exception e) {
            // Only Exception is caught, so Error subclasses thrown by the operation still reach
            // the caller.
            handleError(category, ErrorSeverity.MEDIUM, 
                       "Error during " + operationName, e, recoveryAction);
        }
    }
    
    /**
     * Safely executes a supplier operation with error handling
     */
    public <T> T safeCall(ErrorCategory category, String operationName, Supplier<T> operation, T defaultValue) {
        try {
            // On an exception the caller gets defaultValue back; no recovery action is passed on
            // this path.
            return operation.get();
        } catch (Exception e) {
            handleError(category, ErrorSeverity.MEDIUM, 
                       "Error during " + operationName, e);
            return defaultValue;
        }
    }
    
    /**
     * Updates error statistics
     */
    private void updateErrorStatistics(ErrorCategory category, ErrorSeverity severity) {
        // ConcurrentHashMap.get throws NullPointerException on a null key, so a null category or
        // severity fails here before anything is logged.
        errorCounts.get(category).incrementAndGet();
        severityCounts.get(severity).incrementAndGet();
    }
    
    /**
     * Adds error to recent errors list (with size limit)
     */
    private synchronized void addToRecentErrors(ErrorEvent event) {
        // The method is synchronized so that an add and its trim are not interleaved with another
        // add. Index 0 is the newest event; with 100 stored, the 101st add makes size 101 and one
        // removal from the end drops the oldest.
        recentErrors.add(0, event); // Add to beginning
        
        // Trim to max size
        while (recentErrors.size() > MAX_RECENT_ERRORS) {
            recentErrors.remove(recentErrors.size() - 1);
        }
    }
    
    /**
     * Logs an error event with appropriate log level
     */
    private void logError(ErrorEvent event) {
        String logMessage = String.format("[%s][%s] %s", 
            event.category.getDisplayName(), event.severity.getDisplayName(), event.message);
        
        // CRITICAL and HIGH both log at error level, MEDIUM at warn, LOW at debug (visible only
        // when debug logging is on). A null severity would throw NullPointerException in this
        // switch.
        switch (event.severity) {
            case CRITICAL:
                if (event.throwable != null) {
                    ReinforceMC.LOGGER.error(logMessage, event.throwable);
                } else {
                    ReinforceMC.LOGGER.error(logMessage);
                }
                break;
            case HIGH:
                if (event.throwable != null) {
                    ReinforceMC.LOGGER.error(logMessage, event.throwable);
                } else {
                    ReinforceMC.LOGGER.error(logMessage);
                }
                break;
            case MEDIUM:
                if (event.throwable != null) {
                    ReinforceMC.LOGGER.warn(logMessage, event.throwable);
                } else {
                    ReinforceMC.LOGGER.warn(logMessage);
                }
                break;
            case LOW:
                if (event.throwable != null) {
                    ReinforceMC.LOGGER.debug(logMessage, event.throwable);
                } else {
                    ReinforceMC.LOGGER.debug(logMessage);
                }
                break;
            case INFO:
                // The throwable is not passed at this level even if one was supplied.
                ReinforceMC.LOGGER.info(logMessage);
                break;
        }
    }
    
    /**
     * Executes recovery action if available
     */
    private void executeRecoveryAction(ErrorEvent event) {
        if (event.recoveryAction != null) {
            try {
                // Runs on the calling thread before listeners are notified.
                event.recoveryAction.run();
                ReinforceMC.LOGGER.debug("Executed recovery action for error: {}", event.message);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Recovery action failed for error: " + event.message, e);
            }
        }
    }
    
    /**
     * Notifies all registered error listeners
     */
    private void notifyErrorListeners(ErrorEvent event) {
        for (Consumer<ErrorEvent> listener : errorListeners) {
            // Each listener gets its own try block so one that throws does not stop the rest from
            // being called.
            try {
                listener.accept(event);
            } catch (Exception e) {
                ReinforceMC.LOGGER.error("Error listener failed", e);
            }
        }
    }
    
    /**
     * Adds an error listener
     */
    public void addErrorListener(Consumer<ErrorEvent> listener) {
        errorListeners.add(listener);
        ReinforceMC.LOGGER.debug("Added error listener: {}", listener.getClass().getSimpleName());
    }
    
    /**
     * Removes an error listener
     */
    public void removeErrorListener(Consumer<ErrorEvent> listener) {
        // Removes only an equal registered instance, so a lambda must be removed by the same
        // reference that was added.
        errorListeners.remove(listener);
    }
    
    // Statistics and reporting methods
    
    public long getErrorCount(ErrorCategory category) {
        return errorCounts.get(category).get();
    }
    
    public long getErrorCount(ErrorSeverity severity) {
        return severityCounts.get(severity).get();
    }
    
    public long getTotalErrorCount() {
        // Counters are read one at a time, so under concurrent updates the sum may not match a
        // single instant.
        return severityCounts.values().stream().mapToLong(AtomicLong::get).sum();
    }
    
    public List<ErrorEvent> getRecentErrors() {
        // A copy, so callers cannot change the stored history.
        return new CopyOnWriteArrayList<>(recentErrors);
    }
    
    public List<ErrorEvent> getRecentErrors(ErrorCategory category) {
        // Keeps the newest-first order of the history in a new list.
        return recentErrors.stream()
            .filter(error -> error.category == category)
            .collect(Collectors.toList());
    }
    
    /**
     * Clears all error statistics and history
     */
    public void clearStatistics() {
        // Counters are reset in place rather than replaced, so the maps keep an entry for every
        // enum value. Reset is not atomic across counters and history, so events recorded during
        // clearing may be partly counted.
        for (AtomicLong count : errorCounts.values()) {
            count.set(0);
        }
        for (AtomicLong count : severityCounts.values()) {
            count.set(0);
        }
        recentErrors.clear();
        
        ReinforceMC.LOGGER.info("Error statistics cleared");
    }
    
    /**
     * Gets a summary of error statistics
     */
    public String getErrorSummary() {
        // The total includes MEDIUM, LOW and INFO events. With 1 CRITICAL, 2 HIGH and 2 INFO
        // events this yields "Errors: 5 total (1 critical, 2 high priority)".
        long total = getTotalErrorCount();
        long critical = getErrorCount(ErrorSeverity.CRITICAL);
        long high = getErrorCount(ErrorSeverity.HIGH);
        
        return String.format("Errors: %d total (%d critical, %d high priority)", 
            total, critical, high);
    }
}
