/*
 * Factory subclass held as one private instance; its static getInstance tries to load a class by
 * name with Class.forName, which also initializes that class when it is found.
 */
package com.ralderen.ultools.log.implementation.ikvm;

import com.ralderen.ultools.log.implementation.AbstractLogFactory;
import com.ralderen.ultools.log.implementation.GenericLog;

public class DiagnosticsLogFactory extends AbstractLogFactory {

	private static final DiagnosticsLogFactory instance = new DiagnosticsLogFactory();

	private DiagnosticsLogFactory() {
	}

	public static AbstractLogFactory getInstance() {

		try {
			Class.forName("cli.System.Diagnostics.Trace");
			return null;
		} catch(ClassNotFoundException ex) {
			return null;
		}
	}

	@Override
	protected GenericLog getLogInternal(String name) {
		return null;
	}

}
