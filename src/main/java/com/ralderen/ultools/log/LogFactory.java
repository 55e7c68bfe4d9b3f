/*
 * Hands out Log instances through two static getLog methods, which configure a shared factory
 * lazily on first use. configure runs under the class lock and re-checks the volatile flag. It
 * installs the Jetty surrogate once, then tries the development, trace-file and JDK factories in
 * that order, and blacklists any factory whose getInstance throws so it is never tried again. If
 * none is found, a StartupLogFactory becomes the instance and initialized stays false, so later
 * calls retry. When a factory is found, the startup instance is flushed into it before it replaces
 * it.
 */
package com.ralderen.ultools.log;

import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.development.DevelopmentLogFactory;
import com.ralderen.ultools.log.implementation.jdk.JdkLogFactory;
import com.ralderen.ultools.log.implementation.startup.StartupLogFactory;
import com.ralderen.ultools.log.implementation.surrogate.jetty.JettySurrogateLogInstaller;
import com.ralderen.ultools.log.implementation.tracefile.TraceFileLogFactory;

public abstract class LogFactory
{

    /**
     * Volatile so that the unlocked check in getLog sees the value written inside the synchronized
     * configure.
     */
    private static volatile boolean          initialized                   = false;

    /**
     * These flags are read and written only inside the synchronized configure, so they need no
     * volatile.
     */
    private static boolean                   simpleSurrogatesInitialized   = false;
    private static boolean                   blacklistDevelopment          = false;
    private static boolean                   blackTraceFile                = false;
    private static boolean                   blackJavaUtilLogging          = false;
    private static boolean                   blackTraderLogging            = false;

    private static LogFactory                instance                      = null;

    public static final String               DEVELOPMENT_LOGGING_KEY       = "com.ralderen.ultools.log.development";

    public static Log getLog(Class<?> loggingClass)
    {
        // Cheap unlocked check; only calls made before a real implementation is found pay for the
        // lock.
        if (!initialized)
        {
            configure();
        }
        // Once configure returns normally, instance is either the chosen factory or a
        // StartupLogFactory, so it is not null here.
        return instance.getLogImplementation(loggingClass);
    }

    public static Log getLog(String logName)
    {
        if (!initialized)
        {
            configure();
        }
        return instance.getLogImplementation(logName);
    }

    private static synchronized void configure()
    {
        // A thread that waited on the lock may find that another thread already finished
        // configuring.
        if (initialized)
        {// for thread synchro purposes
            return;
        }
        // simple surrogates first
        if (!simpleSurrogatesInitialized)
        {
            try
            {
                initializeSimpleSurrogates();
            }
            finally
            {
                // Set in finally, so a failing Jetty install is not repeated on later retries; the
                // exception still leaves configure.
                simpleSurrogatesInitialized = true;
            }
        }
        // choice of the appropriate logging
        AbstractLogFactory logFactory = null;
        if (!blacklistDevelopment)
        {
            try
            {
                // A Throwable from getInstance, including a linkage error, blacklists this choice;
                // a null result just falls through to the next candidate.
                logFactory = DevelopmentLogFactory.getInstance();
            }
            catch (Throwable t)
            {
                blacklistDevelopment = true;
            }
        }
        // Checking for null also covers a getInstance that returned null instead of throwing.
        if (logFactory == null && !blackTraceFile)
        {
            try
            {
                logFactory = TraceFileLogFactory.getInstance();
            }
            catch (Throwable t)
            {
                blackTraceFile = true;
            }
        }
        if (logFactory == null && !blackJavaUtilLogging)
        {
            try
            {
                logFactory = JdkLogFactory.getInstance();
            }
            catch (Throwable t)
            {
                blackJavaUtilLogging = true;
            }
        }
        // initialized stays false on this path, so each later getLog call runs configure again and
        // retries every factory not yet blacklisted.
        if (logFactory == null)
        {
            // no implementation found
            if (instance == null)
            {
                // store the log records for later dispatch to the implementation
                instance = new StartupLogFactory();
            }
        }
        else
        {
            // if needed, send the records of the startup transient implementation into the new implementation
            if (instance instanceof StartupLogFactory)
            {
                ((StartupLogFactory) instance).flushInto(logFactory);
            }
            // instance is assigned before the volatile write of initialized, so a thread that sees
            // true also sees the new factory.
            instance = logFactory;
            initialized = true;
        }
    }

    protected abstract Log getLogImplementation(Class<?> loggingClass);

    protected abstract Log getLogImplementation(String logName);

    private static void initializeSimpleSurrogates()
    {
        // configure Jetty logging
        JettySurrogateLogInstaller.install();
    }

}
