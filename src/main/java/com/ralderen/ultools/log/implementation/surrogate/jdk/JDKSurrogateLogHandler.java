package com.ralderen.ultools.log.implementation.surrogate.jdk;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

/**
 * Publishes each java.util.logging record into the common Log of the record's logger name:
 * SEVERE to error, WARNING to warn, INFO and CONFIG to info, FINE to debug, finer levels to trace.
 * A record that comes back into this handler while it publishes (when the common Log itself
 * writes to java.util.logging) is not published again.
 */
public class JDKSurrogateLogHandler extends Handler
{
  private static final ThreadLocal<Boolean> publishing = new ThreadLocal<Boolean>();

  private final SimpleFormatter formatter = new SimpleFormatter();

  @Override
  public void publish(LogRecord record)
  {
    if (record == null || publishing.get() != null)
    {
      return;
    }
    publishing.set(Boolean.TRUE);
    try
    {
      String name = record.getLoggerName() == null ? "" : record.getLoggerName();
      Log log = LogFactory.getLog(name);
      String message = formatter.formatMessage(record);
      Throwable thrown = record.getThrown();
      int level = record.getLevel().intValue();
      if (level >= Level.SEVERE.intValue())
      {
        if (thrown != null) log.error(thrown, message); else log.error(message);
      }
      else if (level >= Level.WARNING.intValue())
      {
        if (thrown != null) log.warn(thrown, message); else log.warn(message);
      }
      else if (level >= Level.CONFIG.intValue())
      {
        if (thrown != null) log.info(thrown, message); else log.info(message);
      }
      else if (level >= Level.FINE.intValue())
      {
        if (thrown != null) log.debug(thrown, message); else log.debug(message);
      }
      else
      {
        if (thrown != null) log.trace(thrown, message); else log.trace(message);
      }
    }
    finally
    {
      publishing.remove();
    }
  }

  @Override
  public void flush()
  {
  }

  @Override
  public void close()
  {
  }
}
