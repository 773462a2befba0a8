package app.util;

import android.support.annotation.NonNull;

import app.logging.ConsoleLogger;
import app.logging.Logger;

/**
 * Default Android logging implementation specific to the app.
 */
public class AppLog {

    /** Static logger to determine what logging implementation to use. */
    private static Logger logger = new ConsoleLogger();
    /**
     * Only read back through isLoggingEnabled. The logging methods in this class forward to the
     * logger either way.
     */
    private static boolean loggingEnabled = true;

    public static void setLogger(@NonNull Logger newLogger) {
        // Replaces the logger for all later calls, including dump and clear.
        logger = newLogger;
    }

    /**
     * Info level logging
     */
    public static void info(String tag, String text) {
        logger.info(tag, text);
    }

    /**
     * Verbose level logging
     */
    public static void verbose(String tag, String text) {
        logger.debug(tag, text);
    }

    /**
     * Debugging messages level logging
     */
    public static void debug(String tag, String text){
        logger.debug(tag, text);
    }

    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Debugging messages level logging with throwable
     */
    public static void debugWithThrowable(String tag, String text, Throwable t){
        logger.debugWithError(tag, text, t);
    }

    /**
     * Error level logging
     */
    public static void error(String tag, String text, Throwable t){
        logger.errorWithError(tag, text, t);
    }

    /**
     * Error level logging
     */
    public static void error(String tag, String text){
        logger.error(tag, text);
    }

    /**
     * Warn level logging
     */
    public static void warn(String tag, String text){
        logger.warn(tag, text);
    }

    /**
     * Warn level logging with throwable
     */
    public static void warnWithThrowable(String tag, String text, Throwable t){
        logger.warnWithError(tag, text, t);
    }

    /**
     * Flush the internal log.
     */
    public static synchronized void flush() {
        // Synchronized on AppLog, so flush and getLog do not run at the same time. The other
        // methods are not synchronized.
        logger.clear();
    }

    /**
     * Get the logs in string format
     */
    public static synchronized StringBuilder getLog() {
        // Used for the crash report attachment.
        return logger.dump();
    }

    /**
     * Enable or disable logging
     */
    public static void setLoggingEnabled(boolean isLoggingEnabled) {
        loggingEnabled = isLoggingEnabled;
    }
}
