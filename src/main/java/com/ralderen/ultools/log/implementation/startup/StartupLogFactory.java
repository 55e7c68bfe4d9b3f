package com.ralderen.ultools.log.implementation.startup;

import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.CachingLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;
import com.ralderen.ultools.log.implementation.Level;
import com.ralderen.ultools.log.implementation.console.ConsoleLogFactory;
import com.ralderen.ultools.log.implementation.surrogate.console.ConsoleSurrogateLogInstaller;

import java.util.ArrayList;
import java.util.List;

/**
 * Log factory intended for usage at startup (or shutdown), so that all logs are
 * stored into a local memory buffer. Then, at the very first request to dispatch
 * those logs, they are injected into the log factory designated by the user.
 * <p/>
 * The number of stored lines is limited, in order for the application not to crash
 * because of a memory shortage; lines beyond the limit are only counted.
 * <p/>
 * If the logs have not been flushed when the application terminates, a shutdown
 * hook restores the console streams and sends all stored logs to the console.
 */
public class StartupLogFactory extends CachingLogFactory<UpgradableLogWrapper> {
    /**
     * Used when delayed logs are redirected into the real logger. This cannot be known
     * by end users, so this describes the fact that this log is delayed.
     */
    private static final String MESSAGE_PREFIX = "DELAYED! ";

    /**
     * Maximum number of log lines to acquire before dropping logs. Instead of storing more,
     * stop after acquiring those log lines, and notify at the very end how many have been
     * stripped from the log output.
     */
    private static final int MAXIMUM_DELAYED_LINES = 1000;
    /**
     * Counts lines dropped once the buffer holds MAXIMUM_DELAYED_LINES. It is reported as a single
     * warning when the buffer is flushed.
     */
    private int strippedLogLineCount = 0;

    /**
     * New type of object used to store log lines. It must be as light as possible, and can be garbage
     * collected as soon as the log is executed.
     */
    private final static class LogRecord {
        final String logName;
        final Level level;
        final String message;

        public LogRecord(String logName, Level level, String message) {
            this.logName = logName;
            this.level = level;
            this.message = message;
        }
    }

    private AbstractLogFactory targetLogFactory = null;
    /**
     * Non-null while buffering. Set to null by the flush, after which pushLog forwards lines
     * straight to targetLogFactory.
     */
    private volatile List<LogRecord> delayedLogs = new ArrayList<LogRecord>();

    /**
     * Hook used to uninstall console surrogates. It is sort of a cleaner to help
     * users recover cleaned stdout and stderr.
     */
    private final Cleaner hook = new Cleaner();

    /**
     * This cleaner uninstalls console surrogates. It allows the log factory to
     * pour all logs into the console when nothing has flushed them before exiting.
     */
    private class Cleaner extends Thread {
        @Override
        public void run() {
            // Takes the factory lock so a concurrent pushLog or flushInto cannot interleave with
            // the shutdown flush.
            synchronized (StartupLogFactory.this) {
                // The surrogates are removed before flushing, so the console output does not pass
                // back through them.
                ConsoleSurrogateLogInstaller.uninstall();
                flushIntoLogImplementation(ConsoleLogFactory.getInstance(), true);
            }
        }
    }

    public StartupLogFactory() {
        try {
            // If the JVM is already shutting down, no hook is registered and buffered lines are
            // written only if flushInto is called.
            Runtime.getRuntime().addShutdownHook(hook);
        } catch(IllegalStateException e) {
            // Shutdown in progress. We just don't do anything.
        }
    }

    @Override
    protected UpgradableLogWrapper createLogger(String name) {
        // Loggers are wrapped so they can later switch to the log registered under the same name
        // once another factory is in place.
        return new UpgradableLogWrapper(new StartupLog(this, name));
    }

    /**
     * Pushes a log line into the delay container.
     * 
     * @param logName
     *            the log name
     * @param level
     *            the log level
     * @param msg
     *            the log message (including parameters if any)
     */
    synchronized void pushLog(String logName, Level level, String msg) {
        // targetLogFactory is non-null here because the flush sets it before nulling the buffer.
        if (delayedLogs == null) {
            // Delayed logs have already been flushed to target implementation. We can now use it.
            targetLogFactory.getLogImplementation(logName).log(level, msg);
        } else {
            // Example: with 1000 lines stored, the 1001st and every later line only increment
            // strippedLogLineCount.
            if (delayedLogs.size() < MAXIMUM_DELAYED_LINES) {
                delayedLogs.add(new LogRecord(logName, level, msg));
            } else {
                strippedLogLineCount++;
            }
        }
    }

    /**
     * Force the flush to the given target log factory. Flushed log lines have
     * their message prefixed so that they can be easily distinguished from "normal"
     * logs.
     * <p/>
     * When someone uses this factory after the flush has been done, no more info piles up into
     * this factory. Everything goes into the factory set as a parameter.
     * <p/>
     * It is recommended to call this method when application startup has finished, or as soon
     * as the log facility is ready to use for the target application.
     * 
     * @param logFactory
     *            the target factory to flush into
     */
    public void flushInto(AbstractLogFactory logFactory) {
        flushIntoLogImplementation(logFactory, false);
    }

    /**
     * Called with closing=false by flushInto and with closing=true by the shutdown hook. A later
     * call finds delayedLogs null: it only redirects future lines to the new factory and writes no
     * headers.
     */
    private synchronized void flushIntoLogImplementation(AbstractLogFactory logFactory, boolean closing) {
        // Set this now, otherwise delayed logs may never come really into the application logger.
        targetLogFactory = logFactory;
        // Header lines go to the target's log for this class, not to the log of any buffered
        // record.
        GenericLog targetLogForStartup = targetLogFactory.getLogImplementation(getClass());

        // First make some "headers", which are specifically stored into the startup logger.
        if (delayedLogs != null && !delayedLogs.isEmpty()) {
            targetLogForStartup.info("Flushing delayed logs", (closing ? " as application terminates" : " into " + targetLogForStartup.getClass().getSimpleName()),
                    "...");
            targetLogForStartup.info("Caution: timestamps are those at the time of the flush!");

            // Flush logs into given factory.
            for (LogRecord logRecord : delayedLogs) {
                GenericLog targetLogForRecord = targetLogFactory.getLogImplementation(logRecord.logName);
                // Each record keeps its original log name and level; only the prefix marks it as
                // delayed.
                targetLogForRecord.log(logRecord.level, MESSAGE_PREFIX + logRecord.message);
            }

            // Lines are stripped only when the buffer is full, so this warning is never skipped
            // because the buffer was empty.
            if (strippedLogLineCount > 0) {
                targetLogForStartup.warn("Caution: other ", strippedLogLineCount, " lines were stripped.");
            }

            targetLogForStartup.info("Finished flushing delayed logs.", (closing ? "" : " Now timestamps are real ones."));
        } else if (!closing) {
            targetLogForStartup.trace("No delayed logs to flush.");
        }

        // Now, everything has gone through.
        delayedLogs = null;

        // After a normal flush the hook is unregistered so nothing is flushed again at exit. While
        // closing, the hook is already running and is left alone.
        if (!closing) {
            try {
                Runtime.getRuntime().removeShutdownHook(hook);
            } catch(IllegalStateException e) {
                // Shutdown in progress. We just don't do anything.
            }
        }
    }
}
