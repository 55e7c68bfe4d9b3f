package com.ralderen.ultools.exception;

/**
 * Checked exception, so callers must catch or declare it.
 */
public class RalderenException extends Exception {

	/**
	 * Keep this value unchanged so that instances serialized earlier still deserialize.
	 */
	private static final long serialVersionUID = 8512945392860921543L;

	/**
	 * Instantiates a new ralderen exception.
	 */
	public RalderenException() {
	}

	/**
	 * Instantiates a new ralderen exception.
	 * 
	 * @param message
	 *            the message
	 * @param cause
	 *            the cause
	 */
	public RalderenException( String message, Throwable cause ) {
		super( message, cause );
	}

	/**
	 * Instantiates a new ralderen exception.
	 * 
	 * @param message
	 *            the message
	 */
	public RalderenException( String message ) {
		super( message );
	}

	/**
	 * Instantiates a new ralderen exception.
	 * 
	 * @param cause
	 *            the cause
	 */
	public RalderenException( Throwable cause ) {
		super( cause );
	}
}
