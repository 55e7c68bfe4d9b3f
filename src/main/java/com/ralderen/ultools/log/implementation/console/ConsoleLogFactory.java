/*
 * A single instance hands out an anonymous AbstractLog per request. Each log formats its message
 * and passes it, with the stream chosen for its level, to the static log method, which prints one
 * line.
 */
package com.ralderen.ultools.log.implementation.console;

import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;
import com.ralderen.ultools.log.implementation.Level;

import java.io.PrintStream;

/**
 * Self-made console log implementation. It does not depend on an other logging library and logs all messages to
 * standard out (below WARN) and standard err (WARN and above). All levels are always enabled.
 */
public class ConsoleLogFactory extends AbstractLogFactory {
	
	private static final ConsoleLogFactory instance = new ConsoleLogFactory();

	public static ConsoleLogFactory getInstance() {
		return instance;
	}

	private ConsoleLogFactory() {
	}

	@Override
	protected GenericLog getLogInternal(final String logname) {
		
		// A new log object is created on every call; nothing is cached.
		return new AbstractLog(logname) {
							
			@Override
			public boolean isLevelEnabled(final Level level) {
				return true;
			}
			
			@Override
			public void log(final Level level, final String message) {
				ConsoleLogFactory.log(getPrintStreamFor(level), level, logname, message);
			}
			
			@Override
			public void log(final Level level, final Throwable t, final Object... msgParts) {
				
				final PrintStream ps = getPrintStreamFor(level);
				
				// The message line is printed first, then the stack trace on the same stream; t
				// must not be null because printStackTrace is called on it.
				ConsoleLogFactory.log(ps, level, logname, createStringMessage(t, msgParts));

				t.printStackTrace(ps);
			}	
			
			@Override
			public void log(final Level level, final Object... msgParts) {
				
				final String message = createStringMessage(msgParts);
				
				log(level, message);
				
			}
			
		};
	}
	
	private static PrintStream getPrintStreamFor(final Level level) {
		
		// TRACE, DEBUG and INFO go to System.out; WARN and ERROR go to System.err.
		if(level.ordinal() < Level.WARN.ordinal()) {
			return System.out;
		}
		
		return System.err;
	}
	
	private static void log(final PrintStream ps, final Level level, final String loggername, final String message) {
		// The level is left-aligned in five columns, e.g. "INFO  [main] Foo - started".
		ps.println(String.format("%-5s [%s] %s - %s", level.toString(), Thread.currentThread().getName(), loggername, message));
	}
	
}
