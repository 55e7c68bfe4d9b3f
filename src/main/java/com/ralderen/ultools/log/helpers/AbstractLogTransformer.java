/*
 * Decorator that rewrites messages through the subclass's retrieveMessage before passing them to
 * the wrapped Log. The level checks pass straight through. The single-String methods always
 * forward whatever retrieveMessage(String) returns. The varargs methods send the resolved string
 * alone in place of all the objects, or the original objects unchanged when retrieveMessage
 * returns null. For example, with objects ("key", 5), a subclass result of "Count 5" gives
 * log.info("Count 5"), while null gives log.info("key", 5). The throwable is always kept.
 */
package com.ralderen.ultools.log.helpers;

import com.ralderen.ultools.log.Log;

public abstract class AbstractLogTransformer implements Log
{

    /**
     * The wrapped target of every call; set once and never replaced.
     */
    protected final Log log;

    protected AbstractLogTransformer(Log pLog)
    {
        log = pLog;
    }

    /**
     * Level checks bypass retrieveMessage, so transformation never changes whether a level is
     * enabled.
     */
    public boolean isInfoEnabled()
    {
        return log.isInfoEnabled();
    }

    public boolean isDebugEnabled()
    {
        return log.isDebugEnabled();
    }

    public boolean isTraceEnabled()
    {
        return log.isTraceEnabled();
    }

    /**
     * Unlike the varargs form, this form has no null fallback: a null from retrieveMessage is
     * forwarded as the message.
     */
    public void error(String message)
    {
        log.error(retrieveMessage(message));
    }

    @Override
    public void error(Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        // Null is the subclass's signal that nothing was resolved, so the caller's objects are
        // logged as given.
        if (realMessage == null)
        {
            log.error(objects);
        }
        else
        {
            log.error(realMessage);
        }
    }

    @Override
    public void error(Throwable throwable, Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        // Only the objects are transformed; the throwable goes through unchanged on both branches.
        if (realMessage == null)
        {
            log.error(throwable, objects);
        }
        else
        {
            log.error(throwable, realMessage);
        }
    }

    public void warn(String message)
    {
        log.warn(retrieveMessage(message));
    }

    @Override
    public void warn(Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.warn(objects);
        }
        else
        {
            log.warn(realMessage);
        }
    }

    @Override
    public void warn(Throwable throwable, Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.warn(throwable, objects);
        }
        else
        {
            log.warn(throwable, realMessage);
        }
    }

    public void info(String message)
    {
        log.info(retrieveMessage(message));
    }

    @Override
    public void info(Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.info(objects);
        }
        else
        {
            log.info(realMessage);
        }
    }

    @Override
    public void info(Throwable throwable, Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.info(throwable, objects);
        }
        else
        {
            log.info(throwable, realMessage);
        }
    }

    public void debug(String message)
    {
        log.debug(retrieveMessage(message));
    }

    @Override
    public void debug(Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.debug(objects);
        }
        else
        {
            log.debug(realMessage);
        }
    }

    @Override
    public void debug(Throwable throwable, Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.debug(throwable, objects);
        }
        else
        {
            log.debug(throwable, realMessage);
        }
    }

    /**
     * Same pattern as the other levels: trace enablement is still decided by the wrapped log.
     */
    public void trace(String message)
    {
        log.trace(retrieveMessage(message));
    }

    @Override
    public void trace(Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        if (realMessage == null)
        {
            log.trace(objects);
        }
        else
        {
            log.trace(realMessage);
        }
    }

    @Override
    public void trace(Throwable throwable, Object... objects)
    {
        // default implementation
        String realMessage = retrieveMessage(objects);
        // realMessage is a single String, so the wrapped log receives a one-element varargs array
        // after the throwable.
        if (realMessage == null)
        {
            log.trace(throwable, objects);
        }
        else
        {
            log.trace(throwable, realMessage);
        }
    }

    /**
     * Its result is forwarded as is to the single-String log methods.
     */
    protected abstract String retrieveMessage(String message);

    /**
     * Must return null when no message can be resolved from the objects, which keeps the
     * originals; any string returned replaces the whole array.
     */
    protected abstract String retrieveMessage(Object... objects);

}
