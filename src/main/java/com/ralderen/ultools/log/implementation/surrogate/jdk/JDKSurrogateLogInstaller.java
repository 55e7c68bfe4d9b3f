/*
 * Routes java.util.logging output to JDKSurrogateLogHandler by removing every other handler from
 * the root logger, then adding one surrogate handler if none is left.
 */
package com.ralderen.ultools.log.implementation.surrogate.jdk;

import com.ralderen.ultools.log.implementation.surrogate.SurrogateLogInstaller;

import java.util.logging.Handler;
import java.util.logging.Logger;

public class JDKSurrogateLogInstaller implements SurrogateLogInstaller
{

  public static void install()
  {
    Logger rootLogger = Logger.getLogger("");
    synchronized (rootLogger)
    {
      for (Handler handler : rootLogger.getHandlers())
      {
        // Classes are compared by name, so a surrogate handler loaded by another class loader is
        // kept and no second one is added.
        if (!handler.getClass().getName().equals(JDKSurrogateLogHandler.class.getName()))
        {
          rootLogger.removeHandler(handler);
        }
      }
      if (rootLogger.getHandlers().length == 0)
      {
        rootLogger.addHandler(new JDKSurrogateLogHandler());
      }
    }
  }

}
