/*
 * Callbacks for incoming messages, logon and logout messages, session synchronisation, and
 * disconnection with its SessionException cause.
 */
package com.ralderen.ulfix;

public interface MessageListener
{
    public void onMessage(IncomingMessage message);
    
    public void onLogonMessage(IncomingMessage message);
    
    public void onLogoutMessage(IncomingMessage message);
    
    public void onSessionSynchronized();
    
    public void onSessionDisconnection(SessionException cause);

}
