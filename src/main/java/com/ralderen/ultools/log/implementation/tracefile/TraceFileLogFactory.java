/*
 * Chooses which trace-file log class backs AbstractLogFactory, based on the TraceFile registered
 * in the naming service under a fixed name and on the dynamic system property. With no registered
 * file, getInstance returns null. Otherwise it returns an anonymous subclass whose getLogInternal
 * builds a DynamicTraceFileLog, TraceFileLog or TraceFileLogNoVarArg.
 */
package com.ralderen.ultools.log.implementation.tracefile;

import com.ralderen.ultools.NamingService;
import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;

public abstract class TraceFileLogFactory extends AbstractLogFactory {

  private final static boolean isDynamic = Boolean.getBoolean("com.ralderen.ultools.log.implementation.tracefile.dynamic");

  private static final String NAMING_TRACE = "ulbridge.trace";

  static TraceFile getTraceFile()
  {
    Object t = NamingService.lookup(NAMING_TRACE);
    if (t != null)
    {
      return (TraceFile) t;
    }
    return null;
  }

  public static AbstractLogFactory getInstance()
  {
    final TraceFile t = getTraceFile();
    if (t != null)
    {
      // Dynamic logs ignore t and look the file up again on each call, so they follow a
      // re-registered file.
      if (isDynamic)
      {
        return new TraceFileLogFactory()
        {
          @Override
          protected GenericLog getLogInternal(String logName)
          {
            return new DynamicTraceFileLog(logName);
          }
        };
      }
      else if (checkVarargMethod(t))
      {
        // Reached when the file's class has the array-taking add, so argument arrays are passed
        // through unformatted.
        return new TraceFileLogFactory()
        {
          @Override
          protected GenericLog getLogInternal(String logName)
          {
            return new TraceFileLog(logName, t);
          }
        };
      }
      else
      {
        // Otherwise TraceFileLogNoVarArg joins every argument list into a string first.
        return new TraceFileLogFactory()
        {
          @Override
          protected GenericLog getLogInternal(String logName)
          {
            return new TraceFileLogNoVarArg(logName, t);
          }
        };
      }
    }
    return null;
  }

  /**
   * @deprecated call {@link #getInstance()} instead
   */
  @Deprecated
  public TraceFileLogFactory(TraceFile t)
  {
  }

  private TraceFileLogFactory()
  {
  }

  private static boolean checkVarargMethod(TraceFile trace)
  {
    try
    {
      // getMethod finds only public methods, inherited ones included; a missing method or a
      // SecurityException lands in the catch and selects the no-vararg log.
      trace.getClass().getMethod("add", String.class, int.class, Object[].class);
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

}
