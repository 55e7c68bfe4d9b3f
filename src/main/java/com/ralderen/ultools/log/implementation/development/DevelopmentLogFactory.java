package com.ralderen.ultools.log.implementation.development;

import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.AbstractLogFactory;

/**
 * Log implementation for development environment.
 * For usage reason see {@link DevelopmentLog}.
 */
public class DevelopmentLogFactory extends AbstractLogFactory {
	
	private static final String CLASSNAME_SLF4J = "org.slf4j.LoggerFactory";
	
	private static final DevelopmentLogFactory instance = new DevelopmentLogFactory();

	private DevelopmentLogFactory() {
	}

	/**
	 * Throws DoNotUseException unless SLF4J is loadable and the development property is set to any
	 * value. The SLF4J check comes first because the helper refers to SLF4J and logback classes.
	 */
	public static AbstractLogFactory getInstance() throws DoNotUseException {
		
		try {
			// This only checks that the class is present; passing false skips its static
			// initialization.
			Class.forName(CLASSNAME_SLF4J, false, DevelopmentLogFactory.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			throw new DoNotUseException("Class not found: " +CLASSNAME_SLF4J);
		}		
		
		if(System.getProperty("com.ralderen.ultools.log.development") == null) {
			throw new DoNotUseException("No system property set");
		}
		
		DevelopmentLogFactoryHelper.printLoggerContext();
		
		if(runsAsTest()) {
			DevelopmentLogFactoryHelper.applyConfigurationForTests();
		}

		return instance;
	}
	
	private static boolean runsAsTest() {
		
		// The exception is created only to read the current call stack and is never thrown.
		final Throwable never = new java.lang.Exception("Never thrown");
		final StackTraceElement[] ste = never.getStackTrace();
		
		// test for junit 4 (called test runner org.junit.internal.runners)
		// test for junit run through intellij-ide (executed from com.intellij.rt.execution.junit,
		// we use contains-check here, because the defined package does not exist in jar, only in extracted class files) 
		for (StackTraceElement element : ste) {
			if( 
					element.getClassName().startsWith("org.junit.internal.runners.")
					|| element.getClassName().contains(".rt.execution.junit.")
			){
				return true;
			}
		}
		return false;
		
	}
	
	@Override
    protected AbstractLog getLogInternal(final String logName) {
		return new DevelopmentLog(logName);
	}
	
	/**
	 * Full class names are kept here, and string names are not shortened.
	 */
	@Override
    protected String createLogName(final Class<?> c) {
		return c.getName();
	}
	
	@Override
    protected String normalizeLogName(final String name) {
		return name;
	}

	public static final class DoNotUseException extends java.lang.Exception {

		public DoNotUseException(final String message) {
			super(message);
		}

	}
	
}
