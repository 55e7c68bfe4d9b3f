/*
 * Adapts a commons-logging Log onto a GenericLog delegate. Every call turns its message object
 * into a string, with null becoming "<null>", and forwards it along with any throwable. Fatal has
 * no level of its own here and goes to the delegate's error level. Error, warn and fatal always
 * pass through. Info, debug and trace pass only when JclSurrogateLogFactory.isAuthorized is true
 * for the delegate's name; that check runs on every call, so a later setAuthorized change also
 * applies to wrappers already handed out.
 */
package com.ralderen.ultools.log.implementation.surrogate.jcl;

import com.ralderen.ultools.log.implementation.GenericLog;

import org.apache.commons.logging.Log;

class JclSurrogateLog implements Log
{

  /**
   * Receives all output; its name is the key looked up in the factory's authorization map.
   */
  private final GenericLog delegate;

  JclSurrogateLog(GenericLog delegate)
  {
    this.delegate = delegate;
  }

  /**
   * Sent to the delegate's error method, exactly like error(Object), since no fatal level is used.
   */
  @Override
  public void fatal(Object object)
  {
    // Null becomes the literal text "<null>" instead of reaching toString, which would throw a
    // NullPointerException.
    if (object == null)
    {
      delegate.error("<null>");
    }
    else
    {
      delegate.error(object.toString());
    }
  }

  @Override
  public void fatal(Object object, Throwable throwable)
  {
    if (object == null)
    {
      delegate.error(throwable, "<null>");
    }
    else
    {
      delegate.error(throwable, object.toString());
    }
  }

  @Override
  public void error(Object object)
  {
    if (object == null)
    {
      delegate.error("<null>");
    }
    else
    {
      delegate.error(object.toString());
    }
  }

  @Override
  public void error(Object object, Throwable throwable)
  {
    if (object == null)
    {
      delegate.error(throwable, "<null>");
    }
    else
    {
      delegate.error(throwable, object.toString());
    }
  }

  @Override
  public void warn(Object object)
  {
    if (object == null)
    {
      delegate.warn("<null>");
    }
    else
    {
      delegate.warn(object.toString());
    }
  }

  @Override
  public void warn(Object object, Throwable throwable)
  {
    if (object == null)
    {
      delegate.warn(throwable, "<null>");
    }
    else
    {
      delegate.warn(throwable, object.toString());
    }
  }

  @Override
  public void info(Object object)
  {
    // For an unauthorized name the message is dropped before toString is ever called, so a costly
    // toString costs nothing while gated off.
    if (JclSurrogateLogFactory.isAuthorized(delegate.getName()))
    {
      if (object == null)
      {
        delegate.info("<null>");
      }
      else
      {
        delegate.info(object.toString());
      }
    }
  }

  @Override
  public void info(Object object, Throwable throwable)
  {
    if (JclSurrogateLogFactory.isAuthorized(delegate.getName()))
    {
      if (object == null)
      {
        delegate.info(throwable, "<null>");
      }
      else
      {
        delegate.info(throwable, object.toString());
      }
    }
  }

  @Override
  public void debug(Object object)
  {
    if (JclSurrogateLogFactory.isAuthorized(delegate.getName()))
    {
      if (object == null)
      {
        delegate.debug("<null>");
      }
      else
      {
        delegate.debug(object.toString());
      }
    }
  }

  @Override
  public void debug(Object object, Throwable throwable)
  {
    if (JclSurrogateLogFactory.isAuthorized(delegate.getName()))
    {
      if (object == null)
      {
        delegate.debug(throwable, "<null>");
      }
      else
      {
        delegate.debug(throwable, object.toString());
      }
    }
  }

  @Override
  public void trace(Object object)
  {
    if (JclSurrogateLogFactory.isAuthorized(delegate.getName()))
    {
      if (object == null)
      {
        delegate.trace("<null>");
      }
      else
      {
        delegate.trace(object.toString());
      }
    }
  }

  @Override
  public void trace(Object object, Throwable throwable)
  {
    if (JclSurrogateLogFactory.isAuthorized(delegate.getName()))
    {
      if (object == null)
      {
        delegate.trace(throwable, "<null>");
      }
      else
      {
        delegate.trace(throwable, object.toString());
      }
    }
  }

  /**
   * Fatal, error and warn report enabled unconditionally, matching the methods above that forward
   * them with no authorization check.
   */
  @Override
  public boolean isFatalEnabled()
  {
    return true;
  }

  @Override
  public boolean isErrorEnabled()
  {
    return true;
  }

  @Override
  public boolean isWarnEnabled()
  {
    return true;
  }

  @Override
  public boolean isInfoEnabled()
  {
    // Both tests must pass: an authorized name whose delegate has info off reports false, and so
    // does an unauthorized name with info on.
    return JclSurrogateLogFactory.isAuthorized(delegate.getName()) && delegate.isInfoEnabled();
  }

  @Override
  public boolean isDebugEnabled()
  {
    return JclSurrogateLogFactory.isAuthorized(delegate.getName()) && delegate.isDebugEnabled();
  }

  @Override
  public boolean isTraceEnabled()
  {
    return JclSurrogateLogFactory.isAuthorized(delegate.getName()) && delegate.isTraceEnabled();
  }

}
