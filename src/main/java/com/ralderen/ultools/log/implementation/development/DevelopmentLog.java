/*
 * Implements the project's log on SLF4J. Each instance holds the SLF4J logger of its name, and
 * both the level check and the plain message write map the five levels one to one. The varargs
 * forms check the level first, so message parts are joined into text only when that level is
 * enabled.
 */
package com.ralderen.ultools.log.implementation.development;

import com.ralderen.ultools.log.implementation.AbstractLog;
import com.ralderen.ultools.log.implementation.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Development log implementation. Redirects all message calls to the SLF4J logger of the same
 * name (logback in development), whose configuration decides which levels are enabled.
 */
public class DevelopmentLog extends AbstractLog {

	private final Logger logger;

	public DevelopmentLog(final String name) {
		super(name);
		logger = LoggerFactory.getLogger(name);
	}

	@Override
	public boolean isLevelEnabled(final Level level) {
		switch (level) {
		case ERROR:
			return logger.isErrorEnabled();
		case WARN:
			return logger.isWarnEnabled();
		case INFO:
			return logger.isInfoEnabled();
		case DEBUG:
			return logger.isDebugEnabled();
		case TRACE:
			return logger.isTraceEnabled();
		default:
			// A level outside these five throws Error, which ordinary catch (Exception) blocks do
			// not stop.
			throw new Error("Unsupported level: " +level);
		}
	}

	@Override
	public void log(final Level level, final String message) {
		switch (level) {
		case ERROR:
			logger.error(message);
			break;
		case WARN:
			logger.warn(message);
			break;
		case INFO:
			logger.info(message);
			break;
		case DEBUG:
			logger.debug(message);
			break;
		case TRACE:
			logger.trace(message);
			break;
		default:
			throw new Error("Unsupported level: " +level);
		}
	}

	@Override
	public void log(final Level level, final Object... msgParts) {
		if (isLevelEnabled(level)) {
			// Goes through log(Level, String) to pick the SLF4J method.
			log(level, createStringMessage(msgParts));
		}
	}

	@Override
	public void log(final Level level, final Throwable t, final Object... msgParts) {
		if (isLevelEnabled(level)) {
			log(level, createStringMessage(t, msgParts));
		}
	}
}
