/*
 * Adapts the log methods to a java.util.logging Logger obtained under the log's name, mapping each
 * level through convert and building the text with the inherited helpers.
 */
package com.ralderen.ultools.log.implementation.jdk;

import com.ralderen.ultools.log.implementation.AbstractLog;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Jdk log implementation. Redirects all message calls to java.util.logging. */
public class JdkLog extends AbstractLog {

    private final Logger logger;

    public JdkLog(final String n) {
        super(n);

        logger = Logger.getLogger(getName());
    }

    private static Level convert(final com.ralderen.ultools.log.implementation.Level level) {

        // ERROR maps to SEVERE, WARN to WARNING, INFO to INFO, DEBUG to FINE and TRACE to FINEST;
        // every current constant has a case, so the default branch is not reached by any of them.
        switch (level) {
        case ERROR:
            return Level.SEVERE;
        case WARN:
            return Level.WARNING;
        case INFO:
            return Level.INFO;
        case DEBUG:
            return Level.FINE;
        case TRACE:
            return Level.FINEST;
        default:
            throw new Error("Unsupported level: " +level);
        }

    }

    @Override
    public boolean isLevelEnabled(final com.ralderen.ultools.log.implementation.Level level) {
        return logger.isLoggable(convert(level));
    }

    @Override
    public void log(final com.ralderen.ultools.log.implementation.Level level, final String message) {
        logger.log(convert(level), message);
    }

    @Override
    public void log(final com.ralderen.ultools.log.implementation.Level level, final Throwable t, final Object... msgParts) {
        // the throwable is rendered into the message text
        logger.log(convert(level), createStringMessage(t, msgParts));
    }

    @Override
    public void log(final com.ralderen.ultools.log.implementation.Level level, final Object... msgParts) {
        // The parts are joined before the Logger checks its level, so the string is built even
        // when that level is off.
        logger.log(convert(level), createStringMessage(msgParts));
    }

}
