/*
 * Writes log records to the trace file registered in the naming service. It fetches that file
 * again on every call instead of holding a reference, so it follows whatever file is registered at
 * that moment. Levels map to the trace file's numeric levels through convert, with DEBUG and TRACE
 * sharing level 4. TRACE output is suppressed unless the traceenabled system property was true
 * when the class loaded.
 */
package com.ralderen.ultools.log.implementation.tracefile;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.Level;

public class DynamicTraceFileLog extends AbstractLog
{
  /**
   * Read once at class load; Boolean.getBoolean is true only for the text "true" in any case, so
   * changing the property later has no effect.
   */
  private final static boolean isTraceEnabled = Boolean.getBoolean("com.ralderen.ultools.log.implementation.tracefile.traceenabled");

  public DynamicTraceFileLog(String name)
  {
    super(name);
  }

  /**
   * ERROR maps to 1, WARN to 2, INFO to 3, and DEBUG and TRACE to 4; any other Level throws an
   * Error rather than picking a number.
   */
  private static int convert(Level level)
  {
    switch (level)
    {
    case ERROR:
      return 1;
    case WARN:
      return 2;
    case INFO:
      return 3;
    case TRACE:
    case DEBUG:
      return 4;
    default:
      throw new Error("Unsupported level: " + level);
    }
  }

  @Override
  public boolean isLevelEnabled(Level level)
  {
    if (level == Level.TRACE && !isTraceEnabled)
    {
      return false;
    }
    // The naming entry must exist here; TraceFileLogFactory.getTraceFile returns null when it does
    // not.
    return TraceFileLogFactory.getTraceFile().isLevelEnabled(DynamicTraceFileLog.convert(level));
  }

  @Override
  public void log(Level level, String message)
  {
    if (level == Level.TRACE && !isTraceEnabled)
    {
      return;
    }
    TraceFileLogFactory.getTraceFile().add(getName(), DynamicTraceFileLog.convert(level), message);
  }

  @Override
  public void log(Level level, Throwable cause, Object... args)
  {
    if (level == Level.TRACE && !isTraceEnabled)
    {
      return;
    }
    TraceFileLogFactory.getTraceFile().add(getName(), DynamicTraceFileLog.convert(level), createStringMessage(cause, args));
  }

  @Override
  public void log(Level level, Object... args)
  {
    if (level == Level.TRACE && !isTraceEnabled)
    {
      return;
    }
    // The raw array goes to the trace file's add, unlike the Throwable overload and info, which
    // build one string first.
    TraceFileLogFactory.getTraceFile().add(getName(), DynamicTraceFileLog.convert(level), args);
  }

  @Override
  public void info(Object... args)
  {
    TraceFileLogFactory.getTraceFile().add(getName(), TraceFile.INFO, createStringMessage(args));
  }

  @Override
  public void info(String message)
  {
    TraceFileLogFactory.getTraceFile().add(getName(), TraceFile.INFO, message);
  }

  @Override
  public void debug(Object... args)
  {
    TraceFileLogFactory.getTraceFile().add(getName(), TraceFile.DEBUG, args);
  }

  @Override
  public void debug(String message)
  {
    TraceFileLogFactory.getTraceFile().add(getName(), TraceFile.DEBUG, message);
  }

  @Override
  public boolean isTraceEnabled()
  {
    return isTraceEnabled && TraceFileLogFactory.getTraceFile().isLevelEnabled(4);
  }

  @Override
  public void trace(Object... args)
  {
    if (isTraceEnabled)
    {
      // TRACE has no level of its own in the trace file, so it is written at DEBUG.
      TraceFileLogFactory.getTraceFile().add(getName(), TraceFile.DEBUG, args);
    }
  }

  @Override
  public void trace(String message)
  {
    if (isTraceEnabled)
    {
      TraceFileLogFactory.getTraceFile().add(getName(), TraceFile.DEBUG, message);
    }
  }

}
