package com.ralderen.ultools.log.implementation.startup;

import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.Level;

/**
 * Log implementation that stores all log lines into a
 * <code>
 * StartupLogFactory
 * </code>
 * instance.
 * 
 * @see StartupLogFactory
 */
public class StartupLog extends AbstractLog {
    /**
     * The factory holding all log lines.
     */
    private final StartupLogFactory factory;

    /**
     * Public constructor
     * 
     * @param factory
     *            the factory in which all logs will be delayed
     * @param logName
     *            the name of the created log
     */
    public StartupLog(StartupLogFactory factory, String logName) {
        super(logName);
        this.factory = factory;
    }

    /**
     * Every level is reported as enabled, so no line is filtered out before it reaches the factory
     * buffer.
     */
    public boolean isLevelEnabled(Level level) {
        return true;
    }

    public void log(Level level, String message) {
        factory.pushLog(getName(), level, message);
    }

    /**
     * The message is rendered to a string now, so arguments are captured at call time rather than
     * at flush time.
     */
    public void log(Level level, Throwable throwable, Object... messageArgs) {
        factory.pushLog(getName(), level, createStringMessage(throwable, messageArgs));
    }

    public void log(Level level, Object... messageArgs) {
        factory.pushLog(getName(), level, createStringMessage(messageArgs));
    }
}
