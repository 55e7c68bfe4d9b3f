/*
 * Checked exception thrown by transport operations when I/O fails, carrying the failure reason as
 * its message.
 */
package com.ralderen.ulfix;

public class TransportException extends Exception {
	private static final long serialVersionUID = 6052109045116341524L;

	public TransportException() {
		super();
	}

	public TransportException(String message) {
		super(message);
	}
        
}
