/*
 * Contract for a session store that keeps outgoing messages by sequence number, tracks the
 * incoming and outgoing sequence numbers, and records which incoming messages have been committed.
 * Each counter has its own set and reset operation. open, reset and close manage the store's life
 * cycle, and every operation can fail with PersistenceException.
 */
package com.ralderen.ulfix;

import com.ralderen.engines.persistence.PersistenceException;

public interface  Persistence
{    
    void putOutgoingMessage(int seqNum, byte[] message) throws PersistenceException;

    byte[] getOutgoingMessage(int seqNum) throws PersistenceException;

    void setOutgoingMsgSeqNum(int seqNum) throws PersistenceException;

    int getOutgoingMsgSeqNum() throws PersistenceException;

    void resetOutgoingMsgSeqNum(int seqNum) throws PersistenceException;

    void setIncomingMsgSeqNum(int seqNum) throws PersistenceException;

    int getIncomingMsgSeqNum() throws PersistenceException;

    void resetIncomingMsgSeqNum(int seqNum) throws PersistenceException;

    void commitIncomingMessage(int seqNum) throws PersistenceException;

    Integer[] getCommittedIncomingMsgSeqNum() throws PersistenceException;

    Integer[] getNonCommittedIncomingMsgSeqNum() throws PersistenceException;

    int getHighestCommittedIncomingMsgSeqNum() throws PersistenceException;

    void open() throws PersistenceException;

    void reset() throws PersistenceException;

    void close() throws PersistenceException;
}
