/*
 * Business reject for an unsupported message type, passing code 3 and the referenced message type
 * to BusinessRejectException.
 */
package com.ralderen.ulfix;

public class UnsupportedMessageTypeException extends BusinessRejectException {
	private static final long serialVersionUID = 9023814045517398353L;
	
	public UnsupportedMessageTypeException(String refMsgType) {
		super(3, refMsgType);
	}
}
