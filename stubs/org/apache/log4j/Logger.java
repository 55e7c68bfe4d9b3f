/*
 * Stand-in for the log4j Logger as the project's Log4jSurrogateLogFactory extends it: no served
 * log4j has a Logger built on the project's GenericLog. Each level goes to the GenericLog it keeps;
 * debug and info only for names authorized in Log4jSurrogateLogFactory.
 */
package org.apache.log4j;

import com.ralderen.ultools.log.implementation.GenericLog;
import com.ralderen.ultools.log.implementation.surrogate.log4j.Log4jSurrogateLogFactory;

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
        return log.isDebugEnabled() && Log4jSurrogateLogFactory.isAuthorized(log.getName());
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled() && Log4jSurrogateLogFactory.isAuthorized(log.getName());
    }

    public void debug(Object message) {
        if (Log4jSurrogateLogFactory.isAuthorized(log.getName()))
            log.debug(message);
    }

    public void debug(Object message, Throwable t) {
        if (Log4jSurrogateLogFactory.isAuthorized(log.getName()))
            log.debug(t, message);
    }

    public void info(Object message) {
        if (Log4jSurrogateLogFactory.isAuthorized(log.getName()))
            log.info(message);
    }

    public void info(Object message, Throwable t) {
        if (Log4jSurrogateLogFactory.isAuthorized(log.getName()))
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
