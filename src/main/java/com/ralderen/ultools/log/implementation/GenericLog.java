/*
 * Adds to Log a name, a level check and three log entry points: a plain message, message parts, or
 * a throwable with parts.
 */
package com.ralderen.ultools.log.implementation;

import com.ralderen.ultools.log.Log;

public interface GenericLog extends Log {
	
	String getName();
		
	boolean isLevelEnabled(final Level level);

	void log(final Level level, final String message);
	
	void log(final Level level, final Object... msgParts);
	
	void log(final Level level, final Throwable t, final Object... msgParts);
	
}
