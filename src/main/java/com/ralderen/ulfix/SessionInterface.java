package com.ralderen.ulfix;

/**
 * This interface represents the way the Session object sees the session object
 */
public interface SessionInterface
{

    void send(OutgoingMessage message) throws SessionException;

    /**
     * Only the bytes from offset for length belong to the message, not the whole array.
     */
    void notifySend(byte[] message, int offset, int length);

    /**
     * Same slice rule as notifySend.
     */
    void notifyRecv(byte[] message, int offset, int length);

    boolean allowPersist(OutgoingMessage outMessage);

    /**
     * Method called before treatment
     */
    void beforeTreatment(IncomingMessage message);
    /**
     * Method called after treatment
     */
    void afterTreatment(IncomingMessage message);

    /**
     * Method called upon state change of incoming sequence numbers
     */
    void inAsChange(int in);
    /**
     * Method called upon state change of outgoing sequence numbers
     */ 
    void outAsChange(int out);

}
