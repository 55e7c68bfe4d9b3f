/*
 * Reads the java.version system property and checks whether it is 1.4 or later.
 */
package com.ralderen.ultools;

public class SystemProps
{
    private static String JAVA_VERSION_PROP = "java.version";

    public static String getJavaVersion()
    {
        String _version = System.getProperty(JAVA_VERSION_PROP);
        return _version;
    }

    /**
     * Takes the one digit after "1.", so 1.4.2 gives 4 and true, and 1.3.1 gives 3 and false.
     */
    public static boolean isJava4plus()
    {
        String _version = getJavaVersion();
        // versions from 9 on no longer use the "1.x" scheme
        if(!_version.startsWith("1."))
            return true;
        Integer _jdk_version = Integer.valueOf(_version.substring(2, 3));
        return _jdk_version.intValue() > 3;
    }

}
