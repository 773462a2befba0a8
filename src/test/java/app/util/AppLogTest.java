/*
 * Replaces AppLog's logger with a ConsoleLogger subclass that records which method each call
 * reaches. It then calls every AppLog level once and compares the recorded order with the expected
 * mapping.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import app.logging.ConsoleLogger;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class AppLogTest {

    /**
     * Names of the logger methods reached, in the order AppLog called them.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * AppLog keeps its logger across tests, so the recording logger is replaced after each test
     * and later tests log to the console again.
     */
    @After
    public void tearDown() {
        AppLog.setLogger(new ConsoleLogger());
    }

    @Test
    public void eachLevelReachesTheLoggerMethodOfItsLevel() {
        AppLog.setLogger(new ConsoleLogger() {
            @Override public void info(String tag, String message) { heard.add("info"); }
            @Override public void warn(String tag, String message) { heard.add("warn"); }
            @Override public void warnWithError(String tag, String message, Throwable t) {
                heard.add("warnWithError");
            }
            @Override public void error(String tag, String message) { heard.add("error"); }
            @Override public void errorWithError(String tag, String message, Throwable t) {
                heard.add("errorWithError");
            }
            @Override public void debug(String tag, String message) { heard.add("debug"); }
            @Override public void debugWithError(String tag, String message, Throwable t) {
                heard.add("debugWithError");
            }
        });
        Throwable t = new RuntimeException();

        AppLog.info("T", "m");
        // verbose has no logger method of its own: the expected list shows it reaching debug, as
        // the second "debug" entry.
        AppLog.verbose("T", "m");
        AppLog.debug("T", "m");
        AppLog.debugWithThrowable("T", "m", t);
        AppLog.warn("T", "m");
        AppLog.warnWithThrowable("T", "m", t);
        AppLog.error("T", "m");
        // The error overload that takes a throwable goes to errorWithError, the last expected
        // entry.
        AppLog.error("T", "m", t);

        assertEquals(List.of("info", "debug", "debug", "debugWithError", "warn", "warnWithError",
                "error", "errorWithError"), heard);
    }
}
