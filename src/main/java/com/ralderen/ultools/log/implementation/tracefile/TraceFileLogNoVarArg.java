/*
 * Extends TraceFileLog for trace files lacking an array-taking add. Each Object... method joins
 * its arguments with createStringMessage and calls the matching String overload, so only the
 * String form of add is reached.
 */
package com.ralderen.ultools.log.implementation.tracefile;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.implementation.Level;

public class TraceFileLogNoVarArg extends TraceFileLog {

	public TraceFileLogNoVarArg(String name, TraceFile trace) {
		super(name, trace);
	}

	@Override
	public void log(Level level, Object... args) {
		super.log(level, createStringMessage(args));
	}

	@Override
	public void info(Object... args) {
		super.info(createStringMessage(args));
	}

	@Override
	public void debug(Object... args) {
		super.debug(createStringMessage(args));
	}

	@Override
	public void trace(Object... args) {
		super.trace(createStringMessage(args));
	}

}
