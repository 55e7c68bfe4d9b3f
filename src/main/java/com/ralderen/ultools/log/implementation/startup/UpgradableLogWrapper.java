/*
 * Forwards every GenericLog call to a delegate, but each call first tries to replace that delegate
 * with the log AbstractLogFactory.getLog currently returns for the same name. While the lookup
 * still yields an UpgradableLogWrapper (which is what StartupLogFactory.createLogger builds), the
 * original delegate keeps receiving calls. Once a different log comes back, it becomes the
 * delegate and the upgraded flag stops further lookups. Logs created during startup can therefore
 * move to a real logger after the fact, without callers fetching them again.
 */
package com.ralderen.ultools.log.implementation.startup;

import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;
import com.ralderen.ultools.log.implementation.Level;

/**
 * This log wrapper can be upgraded to a real log instance if one has become
 * available. It is the case for instance if replacing the log factory, even
 * after the first logs have occurred.
 */
public class UpgradableLogWrapper implements GenericLog {
    /**
     * Written after delegate is replaced, so a thread that reads true through this volatile field
     * also sees the new delegate.
     */
    protected volatile boolean upgraded = false;
    /**
     * Starts as the AbstractLog given to the constructor; upgradeIfPossible replaces it with the
     * first log from the factory that is not a wrapper.
     */
    protected GenericLog delegate;

    public UpgradableLogWrapper(AbstractLog delegate) {
        // Null is rejected here because upgradeIfPossible needs delegate.getName() to look up the
        // replacement log.
        if (delegate == null) {
            throw new IllegalArgumentException("delegate cannot be null");
        }

        this.delegate = delegate;
    }

    /**
     * After the first successful swap this returns at once, so the factory lookup costs only the
     * calls made before the upgrade.
     */
    private void upgradeIfPossible() {
        if (upgraded) {
            return;
        }

        // Anyway, get the most recent log instance target.
        GenericLog log = (GenericLog) AbstractLogFactory.getLog(delegate.getName());
        // A wrapper returned here is not adopted as the delegate; the next call tries the lookup
        // again.
        if (log instanceof UpgradableLogWrapper) {
            // Only upgrade if an upgrade has been done and we can use it of course
            return;
        }

        delegate = log;
        upgraded = true;
    }

    /**
     * Every forwarding method, even getName, attempts the upgrade first. The first call after the
     * factory changes therefore already reaches the new log.
     */
    public String getName() {
        upgradeIfPossible();

        return delegate.getName();
    }

    /**
     * While the delegate is still a StartupLog, every level reports enabled, because that log
     * buffers everything.
     */
    public boolean isLevelEnabled(Level logLevel) {
        upgradeIfPossible();

        return delegate.isLevelEnabled(logLevel);
    }

    public void log(Level level, String message) {
        upgradeIfPossible();

        delegate.log(level, message);
    }

    /**
     * The throwable and arguments are passed on unchanged; a StartupLog delegate builds one string
     * from them before buffering.
     */
    public void log(Level level, Throwable throwable, Object... messageArgs) {
        upgradeIfPossible();

        delegate.log(level, throwable, messageArgs);
    }

    public void log(Level level, Object... messageArgs) {
        upgradeIfPossible();

        delegate.log(level, messageArgs);
    }

    public boolean isTraceEnabled() {
        upgradeIfPossible();

        return delegate.isTraceEnabled();
    }

    public void trace(String message) {
        upgradeIfPossible();

        delegate.trace(message);
    }

    public void trace(Object... messageArgs) {
        upgradeIfPossible();

        delegate.trace(messageArgs);
    }

    public void trace(Throwable throwable, Object... messageArgs) {
        upgradeIfPossible();

        delegate.trace(throwable, messageArgs);
    }

    public boolean isDebugEnabled() {
        upgradeIfPossible();

        return delegate.isDebugEnabled();
    }

    public void debug(String message) {
        upgradeIfPossible();

        delegate.debug(message);
    }

    public void debug(Object... messageArgs) {
        upgradeIfPossible();

        delegate.debug(messageArgs);
    }

    public void debug(Throwable throwable, Object... messageArgs) {
        upgradeIfPossible();

        delegate.debug(throwable, messageArgs);
    }

    public boolean isInfoEnabled() {
        upgradeIfPossible();

        return delegate.isInfoEnabled();
    }

    public void info(String message) {
        upgradeIfPossible();

        delegate.info(message);
    }

    public void info(Object... messageArgs) {
        upgradeIfPossible();

        delegate.info(messageArgs);
    }

    public void info(Throwable throwable, Object... messageArgs) {
        upgradeIfPossible();

        delegate.info(throwable, messageArgs);
    }

    public void warn(String message) {
        upgradeIfPossible();

        delegate.warn(message);
    }

    public void warn(Object... messageArgs) {
        upgradeIfPossible();

        delegate.warn(messageArgs);
    }

    public void warn(Throwable throwable, Object... messageArgs) {
        upgradeIfPossible();

        delegate.warn(throwable, messageArgs);
    }

    public void error(String message) {
        upgradeIfPossible();

        delegate.error(message);
    }

    public void error(Object... messageArgs) {
        upgradeIfPossible();

        delegate.error(messageArgs);
    }

    public void error(Throwable throwable, Object... messageArgs) {
        upgradeIfPossible();

        delegate.error(throwable, messageArgs);
    }
}
