/*
 * Plugs into commons-logging as its LogFactory and hands out JclSurrogateLog wrappers over this
 * library's own logs. It also holds the static per-name switch that those wrappers consult before
 * passing on info, debug or trace. Attribute handling and release are not supported: each one logs
 * a warning, and the getters return null or an empty array.
 */
package com.ralderen.ultools.log.implementation.surrogate.jcl;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.LogFactory;

public class JclSurrogateLogFactory extends LogFactory
{

  /**
   * A ConcurrentHashMap lets setAuthorized and the per-call isAuthorized checks run from different
   * threads. It rejects null keys, so a null name throws NullPointerException in both methods.
   */
  private final static Map<String, Boolean> authorizedLoggers = new ConcurrentHashMap<String, Boolean>();

  private static final Log                  LOG               = com.ralderen.ultools.log.LogFactory.getLog(JclSurrogateLogFactory.class);

  @Override
  public Object getAttribute(String name)
  {
    LOG.warn("Not implemented: getAttribute");
    return null;
  }

  @Override
  public String[] getAttributeNames()
  {
    LOG.warn("Not implemented: getAttributeNames");
    return new String[0];
  }

  @Override
  public org.apache.commons.logging.Log getInstance(Class loggingClass) throws LogConfigurationException
  {
    // The library's log for this class must be a GenericLog, or the cast throws
    // ClassCastException; each call builds a new wrapper.
    return new JclSurrogateLog((GenericLog) com.ralderen.ultools.log.LogFactory.getLog(loggingClass));
  }

  @Override
  public org.apache.commons.logging.Log getInstance(String logName) throws LogConfigurationException
  {
    // Same as the Class overload, but looked up by name through AbstractLogFactory.
    return new JclSurrogateLog((GenericLog) AbstractLogFactory.getLog(logName));
  }

  @Override
  public void release()
  {
    LOG.warn("Not implemented: release");
  }

  @Override
  public void removeAttribute(String name)
  {
    LOG.warn("Not implemented: removeAttribute");
  }

  @Override
  public void setAttribute(String name, Object value)
  {
    LOG.warn("Not implemented: setAttribute");
  }

  /**
   * Only loggers enabled using {@link #setAuthorized(String, boolean)} will forward INFO, DEBUG, TRACE to common log implementation.<br>
   * This means all other logs would not forward these level to actual implementation.
   */
  public static boolean isAuthorized(String name)
  {
    // A name that was never set, or was set to false, counts as unauthorized.
    Boolean value = authorizedLoggers.get(name);
    return value != null && value.booleanValue();
  }

  public static void setAuthorized(String name, boolean value)
  {
    authorizedLoggers.put(name, value);
  }

}
