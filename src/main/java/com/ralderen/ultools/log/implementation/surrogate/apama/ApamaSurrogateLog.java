/*
 * Adapts Apama's ILogger to the library's Log of the same name. crit, fatal, force and error are
 * all sent as errors, and warn as warn. debug and info pass through only when the name is
 * authorized in ApamaSurrogateLogFactory. setThreshold has no effect.
 */
package com.ralderen.ultools.log.implementation.surrogate.apama;

import com.apama.util.ILogger;
import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.implementation.AbstractLogFactory;

/**
 * Apama log implementation, which redirects all logs to the common Log facility.
 */
public class ApamaSurrogateLog implements ILogger {
    /**
     * Kept so authorization is checked on every call, so changing it in ApamaSurrogateLogFactory
     * takes effect on existing instances.
     */
    private final String name;
    private final Log log;

    public ApamaSurrogateLog(String name) {
        this.name = name;
        this.log = AbstractLogFactory.getLog(name);
    }

    public void crit(String message) {
        log.error(message);
    }

    /**
     * Apama passes the message before the throwable; Log takes the throwable first.
     */
    public void crit(String message, Throwable throwable) {
        log.error(throwable, message);
    }

    public boolean critEnabled() {
        return true;
    }

    public void debug(String message) {
        // A name never set in ApamaSurrogateLogFactory counts as unauthorized, so debug output is
        // dropped by default.
        if (!ApamaSurrogateLogFactory.isAuthorized(name)) {
            return;
        }

        log.debug(message);
    }

    public void debug(String message, Throwable throwable) {
        if (!ApamaSurrogateLogFactory.isAuthorized(name)) {
            return;
        }

        log.debug(throwable, message);
    }

    /**
     * Both must hold: for example, an authorized name whose Log has debug disabled reports false.
     */
    public boolean debugEnabled() {
        return log.isDebugEnabled() && ApamaSurrogateLogFactory.isAuthorized(name);
    }

    public void error(String message) {
        log.error(message);
    }

    public void error(String message, Throwable throwable) {
        log.error(throwable, message);
    }

    public boolean errorEnabled() {
        return true;
    }

    public void fatal(String message) {
        log.error(message);
    }

    public void fatal(String message, Throwable throwable) {
        log.error(throwable, message);
    }

    public boolean fatalEnabled() {
        return true;
    }

    /**
     * Force messages have no matching Log level, so they are sent as errors.
     */
    public void force(String message) {
        log.error(message);
    }

    public void force(String message, Throwable throwable) {
        log.error(throwable, message);
    }

    public boolean forceEnabled() {
        return true;
    }

    public void info(String message) {
        if (!ApamaSurrogateLogFactory.isAuthorized(name)) {
            return;
        }

        log.info(message);
    }

    public void info(String message, Throwable throwable) {
        if (!ApamaSurrogateLogFactory.isAuthorized(name)) {
            return;
        }

        log.info(throwable, message);
    }

    public boolean infoEnabled() {
        return log.isInfoEnabled() && ApamaSurrogateLogFactory.isAuthorized(name);
    }

    /**
     * Filtering relies only on the Log's own levels and the authorization map.
     */
    public void setThreshold(String threshold) {
        // Does not change anything.
    }

    public void warn(String message) {
        log.warn(message);
    }

    public void warn(String message, Throwable throwable) {
        log.warn(throwable, message);
    }

    public boolean warnEnabled() {
        return true;
    }
}
