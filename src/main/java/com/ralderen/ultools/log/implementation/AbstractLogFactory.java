/*
 * Turns a class or a dotted name into a short log name and hands it to getLogInternal, which
 * subclasses implement. Both getLogImplementation methods are final, so subclasses change naming
 * only through the two protected hooks.
 */
package com.ralderen.ultools.log.implementation;

import com.ralderen.ultools.log.Log;
import com.ralderen.ultools.log.LogFactory;

public abstract class AbstractLogFactory extends LogFactory {

	public static Log getLog(final String name) {
		return LogFactory.getLog(name);
	}
	
	@Override
	public final GenericLog getLogImplementation(final Class<?> c) {
		return getLogInternal(createLogName(c));
	}
	
	@Override
	public final GenericLog getLogImplementation(final String name) {
		return getLogInternal(normalizeLogName(name));
	}
	
	protected abstract GenericLog getLogInternal(final String name);
	
	protected String createLogName(final Class<?> c) {
		return c.getSimpleName();
	}
	
	protected String normalizeLogName(final String name) {
		
		final int pos = name.lastIndexOf('.');
		
		// No dot or a trailing dot keeps the name whole: "a.b.C" gives "C", while "a.b." stays
		// "a.b.".
		if(pos == -1 || pos == name.length() -1) {
			return name;
		}
		
		return name.substring(pos +1);
	}
	
}
