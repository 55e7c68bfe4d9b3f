package com.ralderen.ultools.log.implementation.development;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.core.joran.spi.JoranException;
import ch.qos.logback.core.util.StatusPrinter;

import java.net.URL;

import org.slf4j.LoggerFactory;

/** 
 * This class is loaded through the <code>com.ralderen.ultools.log.implementation.development.DevelopmentLogFactory</code>,
 * if slf4j is in classpath. This avoids dependency of the ultool-log to slf4j.
 */
public class DevelopmentLogFactoryHelper {
	
	/** Defines the configuration to use during test run in development. */
	private static final String CONFIGURATION_FILE_NAME = "logback-junit.xml";

	/** Prints the log configuration data from logback. */
	public static void printLoggerContext() {
		// The cast requires logback to be the SLF4J binding; any other binding throws
		// ClassCastException.
		final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();
		StatusPrinter.print(lc);
	}
	
	/** Apply the logging configuration defined in logback-junit.xml. */
	public static void applyConfigurationForTests() {
		final LoggerContext lc = (LoggerContext) LoggerFactory.getILoggerFactory();

        // The name is relative, so the file is looked up in this class's package.
        final URL url = DevelopmentLogFactoryHelper.class.getResource(CONFIGURATION_FILE_NAME);

        if (url == null) {
        	throw new java.lang.RuntimeException("Not found: resource '"+ CONFIGURATION_FILE_NAME +"' from " +DevelopmentLogFactoryHelper.class.getName());
        }

        try {
        	final JoranConfigurator configurator = new JoranConfigurator();
            configurator.setContext(lc);
            // Resetting first makes the test file replace the current configuration instead of
            // adding to it.
            lc.reset();
            configurator.doConfigure(url);
        } catch (final JoranException je) {
        	// Configuration errors reach the caller of applyConfigurationForTests as unchecked
        	// exceptions.
        	throw new java.lang.RuntimeException(je);
        }

	}

}
