/*
 * Keeps one logger per name in a map, creating it through createLogger on the first request for
 * that name.
 */
package com.ralderen.ultools.log.implementation;

import java.util.HashMap;
import java.util.Map;

public abstract class CachingLogFactory<L extends GenericLog> extends AbstractLogFactory {

	protected final Map<String, L> loggers = new HashMap<String, L>();
	
	@Override
	protected GenericLog getLogInternal(final String name) {
		
		// The lock covers lookup and insert together, so two threads asking for the same new name
		// get the same logger.
		synchronized (loggers) {
			L logger = loggers.get(name);
							
			if(logger == null) {			
				logger = createLogger(name);
				loggers.put(name, logger);
			}
			
			return logger;
		}
	}

	protected final L createLogger(final Class<?> c) {
		return createLogger(c.getName());
	}
	
	protected abstract L createLogger(final String name);
	
}
