/*
 * Reads os.name once, lowercases it, and tells the operating system family by matching the start
 * of that name.
 */
package com.ralderen.ultools.sys;

/**
 * Tells which operating system the JVM runs on, from the os.name property.
 */
public class OSInfo
{
    public static final String OS_NAME = System.getProperty("os.name", "");

    private static final String LOWER_OS_NAME = OS_NAME.toLowerCase();

    private OSInfo()
    {
    }

    public static boolean isLinux()
    {
        return LOWER_OS_NAME.startsWith("linux");
    }

    public static boolean isSolaris()
    {
        return LOWER_OS_NAME.startsWith("sunos") || LOWER_OS_NAME.startsWith("solaris");
    }

    public static boolean isWindows()
    {
        return LOWER_OS_NAME.startsWith("windows");
    }

    public static boolean isUnix()
    {
        // Any non-empty name not starting with windows counts as Unix, so a missing os.name gives
        // false everywhere.
        return !isWindows() && LOWER_OS_NAME.length() > 0;
    }
}
