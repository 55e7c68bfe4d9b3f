/*
 * Names JettySurrogateLog as Jetty's log class through a system property.
 */
package com.ralderen.ultools.log.implementation.surrogate.jetty;

import com.ralderen.ultools.log.implementation.surrogate.SurrogateLogInstaller;

public class JettySurrogateLogInstaller implements SurrogateLogInstaller
{

  public static void install()
  {
    try
    {
      // The class literal loads JettySurrogateLog, whose interface comes from Jetty, so this line
      // raises the error caught below.
      System.setProperty("org.mortbay.log.class", JettySurrogateLog.class.getName());
    }
    catch (NoClassDefFoundError e)
    {
      // Jetty is not on the classpath
    }
  }

}
