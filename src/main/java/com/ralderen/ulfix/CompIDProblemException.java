/*
 * Passes 9, a null second argument and a message prefixed "CompID problem : " to
 * SessionRejectException.
 */
package com.ralderen.ulfix;

public class CompIDProblemException extends SessionRejectException {

	private static final long serialVersionUID = 4954694637158839877L;

	public CompIDProblemException(String msg)
	{
		super(9, null, "CompID problem : "+msg);
		
	}
}
