/*
 * Declares one boolean check taking a user name, a password and a senderCompID.
 */
package com.ralderen.ulfix;

public interface Authenticator {
	
	public boolean check(String userName, String password, String senderCompID);

}
