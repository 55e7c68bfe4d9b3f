/*
 * Stand-in for the log4j Logger as the project's Log4jSurrogateLogFactory extends it: no served
 * log4j has a Logger built on the project's GenericLog. Each level goes to the GenericLog it keeps.
 */
package org.apache.log4j;

import com.ralderen.ultools.log.implementation.GenericLog;

public class Logger {
    private final GenericLog log;

    protected Logger(GenericLog log) {
        this.log = log;
    }

    public static Logger createLogger(GenericLog log) {
        return new Logger(log);
    }

    public String getName() {
        return log.getName();
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void debug(Object message) {
        log.debug(message);
    }

    public void debug(Object message, Throwable t) {
        log.debug(t, message);
    }

    public void info(Object message) {
        log.info(message);
    }

    public void info(Object message, Throwable t) {
        log.info(t, message);
    }

    public void warn(Object message) {
        log.warn(message);
    }

    public void warn(Object message, Throwable t) {
        log.warn(t, message);
    }

    public void error(Object message) {
        log.error(message);
    }

    public void error(Object message, Throwable t) {
        log.error(t, message);
    }
}
