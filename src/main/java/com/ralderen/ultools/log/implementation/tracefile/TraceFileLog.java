/*
 * Uses the same level mapping and TRACE gating as DynamicTraceFileLog, but writes to the TraceFile
 * passed in at construction rather than looking one up per call. TraceFileLogFactory chooses this
 * class only when that file's class has a public add(String, int, Object[]). The methods here that
 * forward the raw argument array call that method.
 */
package com.ralderen.ultools.log.implementation.tracefile;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.Level;

public class TraceFileLog extends AbstractLog {

	/**
	 * Fixed at class load from the traceenabled system property; it gates every TRACE write and
	 * isTraceEnabled for all instances.
	 */
	private final static boolean isTraceEnabled = Boolean
			.getBoolean("com.ralderen.ultools.log.implementation.tracefile.traceenabled");
	/**
	 * Kept for the life of this log, so a different file registered later is not used.
	 */
	private final TraceFile trace;

	public TraceFileLog(String name, TraceFile trace) {
		super(name);
		this.trace = trace;
	}

	private static int convert(Level level) {
		switch (level) {
		case ERROR:
			return 1;
		case WARN:
			return 2;
		case INFO:
			return 3;
		case TRACE:
		case DEBUG:
			return 4;
		default:
			throw new Error("Unsupported level: " + level);
		}
	}

	@Override
	public boolean isLevelEnabled(Level level) {
		if (level == Level.TRACE && !isTraceEnabled) {
			return false;
		}
		return trace.isLevelEnabled(convert(level));
	}

	@Override
	public void log(Level level, String message) {
		if (level == Level.TRACE && !isTraceEnabled) {
			return;
		}
		trace.add(getName(), convert(level), message);
	}

	@Override
	public void log(Level level, Throwable cause, Object... args) {
		if (level == Level.TRACE && !isTraceEnabled) {
			return;
		}
		trace.add(getName(), convert(level), createStringMessage(cause, args));
	}

	@Override
	public void log(Level level, Object... args) {
		if (level == Level.TRACE && !isTraceEnabled) {
			return;
		}
		trace.add(getName(), convert(level), args);
	}

	@Override
	public void info(Object... args) {
		trace.add(getName(), TraceFile.INFO, createStringMessage(args));
	}

	@Override
	public void info(String message) {
		trace.add(getName(), TraceFile.INFO, message);
	}

	@Override
	public void debug(Object... args) {
		trace.add(getName(), TraceFile.DEBUG, args);
	}

	@Override
	public void debug(String message) {
		trace.add(getName(), TraceFile.DEBUG, message);
	}

	@Override
	public boolean isTraceEnabled() {
		// True only when the property is set and the trace file also has level 4, the level TRACE
		// is written at, enabled.
		return isTraceEnabled && trace.isLevelEnabled(4);
	}

	@Override
	public void trace(Object... args) {
		if (isTraceEnabled) {
			// TRACE has no level of its own in the trace file, so it is written as DEBUG.
			trace.add(getName(), TraceFile.DEBUG, args);
		}
	}

	@Override
	public void trace(String message) {
		if (isTraceEnabled) {
			trace.add(getName(), TraceFile.DEBUG, message);
		}
	}

}
