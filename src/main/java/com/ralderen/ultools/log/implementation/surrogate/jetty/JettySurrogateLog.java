/*
 * Stands in for Jetty's logger and forwards its messages to this library's log for
 * JettySurrogateLog. getLogger returns this same instance for every name, so all Jetty output
 * shares one log.
 */
package com.ralderen.ultools.log.implementation.surrogate.jetty;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

import org.mortbay.log.Logger;

public class JettySurrogateLog implements Logger
{

  private static final Log LOG = LogFactory.getLog(JettySurrogateLog.class);

  @Override
  public void debug(String message, Throwable throwable)
  {
    LOG.debug(throwable, message);
  }

  @Override
  public void debug(String message, Object object1, Object object2)
  {
    // The two arguments go to the log as separate pieces after the message, each preceded by ", ".
    LOG.debug(message, ", ", object1, ", ", object2);
  }

  @Override
  public Logger getLogger(String name)
  {
    return this;
  }

  @Override
  public void info(String message, Object object1, Object object2)
  {
    LOG.info(message, ", ", object1, ", ", object2);
  }

  /**
   * Always false, so Jetty code that checks this first skips building its debug output.
   */
  @Override
  public boolean isDebugEnabled()
  {
    return false;
  }

  @Override
  public void setDebugEnabled(boolean enabled)
  {
    // debug stays disabled
  }

  @Override
  public void warn(String message, Throwable throwable)
  {
    LOG.warn(throwable, message);
  }

  @Override
  public void warn(String message, Object object1, Object object2)
  {
    LOG.warn(message, ", ", object1, ", ", object2);
  }

}
