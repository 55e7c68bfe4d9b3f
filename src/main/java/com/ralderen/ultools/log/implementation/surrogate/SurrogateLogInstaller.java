package com.ralderen.ultools.log.implementation.surrogate;

/**
 * Interface representing a surrogate log installer, which intercepts something and takes its input to redirect it to the log facility.
 * 
 * The concrete implementation provides static methods such as <code>install()</code>, which installs the surrogate log system.
 */
public interface SurrogateLogInstaller {
}
