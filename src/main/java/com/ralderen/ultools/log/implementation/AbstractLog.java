/*
 * Base for named logs: every trace, debug, info, warn and error call is forwarded to one of three
 * abstract log methods with a fixed Level, and the isXxxEnabled checks forward to isLevelEnabled.
 * Subclasses supply those four methods and use the protected helpers to turn message parts and a
 * throwable into one string. None of the forwarding methods consults isLevelEnabled, so filtering
 * is left to the log implementation.
 */
package com.ralderen.ultools.log.implementation;

import com.ralderen.ultools.logger.SimpleFormatter;

/** Log implementation for logger name aware log factories. */
public abstract class AbstractLog implements GenericLog {
	
	private final String logName;
	
	public AbstractLog(final String name) {
		logName = name;
	}
	
	/**
	 * Joins the parts, then always adds a space before the exception text, so with no parts the
	 * result begins with a space.
	 */
	protected String createStringMessage(final Throwable t, final Object... msgParts) {

		final StringBuilder bldr = new StringBuilder();

		if(msgParts.length > 0) {
			bldr.append(createStringMessage(msgParts));
		}

		bldr.append(' ');

		SimpleFormatter.appendException(bldr, t);

		return bldr.toString();
	}

	/**
	 * A first pass converts each part while summing lengths, then a second pass copies them into a
	 * char array of exactly that size. Example: parts "a", null, 5 become "a", "<null>", "5", len
	 * 1+6+1 = 8, result "a<null>5".
	 */
	protected String createStringMessage(final Object... parts) {

		int len = 0;
		for(int i = 0; i < parts.length; ++i) {
			final Object part = parts[i];

			// non-String parts are replaced in place by their string form
			if(part instanceof String) {
				len += ((String) part).length();
			} else if(part == null) {
				parts[i] = "<null>";
				len += 6;
			} else {
				try {
					// A toString that returns null makes the length call below throw, and the
					// catch then turns it into the exception marker.
					parts[i] = part.toString();
					len += ((String) parts[i]).length();
				} catch(final Exception ex) {
					parts[i] = "<toString() exception: " + ex.getMessage() + '>';
					len += ((String) parts[i]).length();
				}
			}

		}

		final char[] buff = new char[len];
		int pos = 0;

		for(final Object part : parts) {
			final String s = (String) part;
			s.getChars(0, s.length(), buff, pos);
			pos += s.length();
		}

		return new String(buff, 0, len);
	}

	private final static char[] LINE_SEPARATOR_CHARACTERS = System.getProperty("line.separator").toCharArray();
	private final static char LINE_SEPARATOR_REPLACEMENT = ' ';

	/**
	 * Each character of the platform separator is replaced on its own, so where the separator is
	 * "\r\n" the text "a\r\nb" becomes "a  b" with two spaces.
	 */
	protected String replaceLineSeparators(String text) {
		for(final char separator : LINE_SEPARATOR_CHARACTERS) {
			text = text.replace(separator, LINE_SEPARATOR_REPLACEMENT);
		}
		return text;
	}
	
	@Override
	public String getName() {
		return logName;
	}

	@Override
	public boolean isTraceEnabled() {
		return isLevelEnabled(Level.TRACE);
	}

	@Override
	public void trace(String message) {
		log(Level.TRACE, message);
	}
	
	@Override
	public void trace(Object... msgParts) {
		log(Level.TRACE, msgParts);
	}
	
	@Override
	public void trace(Throwable t, Object... msgParts) {
		log(Level.TRACE, t, msgParts);
	}
	
	@Override
	public boolean isDebugEnabled() {
		return isLevelEnabled(Level.DEBUG);
	}
	
	@Override
	public void debug(String message) {
		log(Level.DEBUG, message);
	}
	
	@Override
	public void debug(Object... msgParts) {
		log(Level.DEBUG, msgParts);
	}
	
	@Override
	public void debug(Throwable t, Object... msgParts) {
		log(Level.DEBUG, t, msgParts);
	}
	
	@Override
	public boolean isInfoEnabled() {
		return isLevelEnabled(Level.INFO);
	}
	
	@Override
	public void info(String message) {
		log(Level.INFO, message);
	}
	
	@Override
	public void info(Object... msgParts) {
		log(Level.INFO, msgParts);
	}
	
	@Override
	public void info(Throwable t, Object... msgParts) {
		log(Level.INFO, t, msgParts);
	}	
	
	@Override
	public void warn(String message) {
		log(Level.WARN, message);
	}
	
	@Override
	public void warn(Object... msgParts) {
		log(Level.WARN, msgParts);
	}
	
	@Override
	public void warn(Throwable t, Object... msgParts) {
		log(Level.WARN, t, msgParts);
	}

	@Override
	public void error(String message) {
		log(Level.ERROR, message);
	}

	@Override
	public void error(Object... msgParts) {
		log(Level.ERROR, msgParts);
	}

	@Override
	public void error(Throwable t, Object... msgParts) {
		log(Level.ERROR, t, msgParts);
	}

}
