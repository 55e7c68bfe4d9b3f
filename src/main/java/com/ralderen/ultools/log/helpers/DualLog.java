/*
 * Fans every log call out to two Log instances, log1 first and then log2, with the same arguments.
 * A level counts as enabled when either log enables it. Because the calls run in sequence, an
 * exception thrown by log1 stops the call before log2 receives it.
 */
package com.ralderen.ultools.log.helpers;

import com.ralderen.ultools.log.Log;

public class DualLog implements Log
{

    private final Log log1;
    private final Log log2;

    public DualLog(Log pLog1, Log pLog2)
    {
        // Checked at construction so that no later call has to test either log for null.
        if (pLog1 == null || pLog2 == null)
        {
            throw new NullPointerException("The 2 logs of a DualLog must be not null");
        }
        log1 = pLog1;
        log2 = pLog2;
    }

    public boolean isInfoEnabled()
    {
        // Or-combined, so a caller's guard passes if at least one side would record the message;
        // short-circuits when log1 is enabled.
        return log1.isInfoEnabled() || log2.isInfoEnabled();
    }

    public boolean isDebugEnabled()
    {
        return log1.isDebugEnabled() || log2.isDebugEnabled();
    }

    public boolean isTraceEnabled()
    {
        return log1.isTraceEnabled() || log2.isTraceEnabled();
    }

    public void error(String message)
    {
        // log2 is called only if log1 returns normally.
        log1.error(message);
        log2.error(message);
    }

    @Override
    public void error(Object... objects)
    {
        // The same array reference is handed to both logs.
        log1.error(objects);
        log2.error(objects);
    }

    @Override
    public void error(Throwable throwable, Object... objects)
    {
        log1.error(throwable, objects);
        log2.error(throwable, objects);
    }

    public void warn(String message)
    {
        log1.warn(message);
        log2.warn(message);
    }

    @Override
    public void warn(Object... objects)
    {
        log1.warn(objects);
        log2.warn(objects);
    }

    @Override
    public void warn(Throwable throwable, Object... objects)
    {
        log1.warn(throwable, objects);
        log2.warn(throwable, objects);
    }

    public void info(String message)
    {
        log1.info(message);
        log2.info(message);
    }

    @Override
    public void info(Object... objects)
    {
        log1.info(objects);
        log2.info(objects);
    }

    @Override
    public void info(Throwable throwable, Object... objects)
    {
        log1.info(throwable, objects);
        log2.info(throwable, objects);
    }

    public void debug(String message)
    {
        log1.debug(message);
        log2.debug(message);
    }

    @Override
    public void debug(Object... objects)
    {
        log1.debug(objects);
        log2.debug(objects);
    }

    @Override
    public void debug(Throwable throwable, Object... objects)
    {
        log1.debug(throwable, objects);
        log2.debug(throwable, objects);
    }

    public void trace(String message)
    {
        log1.trace(message);
        log2.trace(message);
    }

    @Override
    public void trace(Object... objects)
    {
        log1.trace(objects);
        log2.trace(objects);
    }

    @Override
    public void trace(Throwable throwable, Object... objects)
    {
        // The throwable and objects are passed unchanged to each log, in the same order as every
        // other method.
        log1.trace(throwable, objects);
        log2.trace(throwable, objects);
    }

}
