/*
 * Supplies a static getLogger and a per-name authorization switch for a log4j Logger type built
 * over this library's GenericLog; the class itself is never instantiated.
 */
package com.ralderen.ultools.log.implementation.surrogate.log4j;

import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public abstract class Log4jSurrogateLogFactory extends Logger
{

  private final static Map<String, Boolean> authorizedLoggers = new ConcurrentHashMap<String, Boolean>();

  /**
   * Private and throwing Error, so no instance can exist, even through reflection.
   */
  private Log4jSurrogateLogFactory(GenericLog log)
  {
    super(log);
    throw new Error("Not supposed to be called");
  }

  public static Logger getLogger(String name)
  {
    // AbstractLogFactory must return a GenericLog for the name, or the cast throws
    // ClassCastException.
    return Logger.createLogger((GenericLog) AbstractLogFactory.getLog(name));
  }

  /**
   * Same rule as the JCL factory: a name that is absent or false is unauthorized, and the map
   * rejects null names.
   */
  public static boolean isAuthorized(String name)
  {
    Boolean value = authorizedLoggers.get(name);
    return value != null && value.booleanValue();
  }

  public static void setAuthorized(String name, boolean value)
  {
    authorizedLoggers.put(name, value);
  }

}
