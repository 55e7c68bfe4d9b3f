/*
 * Adapts a generic underlying store to the Persistence contract. Outgoing messages are stored as
 * bytes keyed by sequence number, the next incoming and outgoing sequence numbers as two int
 * entries, and committed incoming sequence numbers as an int list. In memory it also keeps the set
 * of received but uncommitted incoming numbers and the highest committed number. The load
 * callbacks rebuild these from stored data, and load writes back the next sequence numbers derived
 * from them. The methods that change incoming state are synchronized so that the in-memory set and
 * the stored list change together.
 */
package com.ralderen.ulfix;

import com.ralderen.engines.persistence.PersistenceException;
import com.ralderen.engines.persistence.UnderlyingPersistence;

import java.util.TreeSet;

public class PersistenceImpl extends com.ralderen.engines.persistence.Persistence implements Persistence
{

    /**
     * Both counters default to 1, so the first valid sequence number is 1 and the "last" fields
     * start at 0.
     */
    public static enum FIXIntId implements UnderlyingPersistence.IntId
    {
        IN_MSG_SEQ_NUM
        {
            public int defaultValue()
            {
                return 1;
            }
        },
        OUT_MSG_SEQ_NUM
        {
            public int defaultValue()
            {
                return 1;
            }
        }
    }

    public static enum FIXIntListId implements UnderlyingPersistence.IntListId
    {
        COMMITTED_MSG_SEQ_NUM
    }

    public PersistenceImpl(UnderlyingPersistence underlyingPersistence)
    {
        super(underlyingPersistence, UnderlyingPersistence.DataUsage.DIRECT_RETRIEVE, UnderlyingPersistence.DataUsage.ONLY_CACHE,
                UnderlyingPersistence.DataUsage.DIRECT_RETRIEVE, FIXIntId.values(), FIXIntListId.values());
        // Called again after super() so the fields exist even when no load callback ran; the null
        // check keeps any values the callbacks already rebuilt.
        initFields();
    }

    // Fields may be needed by load callbacks invoked from the super constructor, hence the lazy init
    private void initFields()
    {
        if (nonCommittedMsgSeqNums == null)
        {
            nonCommittedMsgSeqNums = new TreeSet();

            highestCommittedSeqNum = lastInSeqNum = FIXIntId.IN_MSG_SEQ_NUM.defaultValue() - 1;
            lastOutSeqNum = FIXIntId.OUT_MSG_SEQ_NUM.defaultValue() - 1;
        }
    }

    /**
     * Tracks the highest stored outgoing key. For example, loading keys 1..5 gives lastOutSeqNum
     * 5, so load stores 6 as the next outgoing number.
     */
    @Override
    protected void onBytesLoad(int key, byte[] data)
    {
        initFields();
        if (key > lastOutSeqNum)
        {
            lastOutSeqNum = key;
        }
    }

    /**
     * Stored counter values are ignored; load recomputes both counters from the stored messages
     * and the commit list.
     */
    @Override
    protected void onIntLoad(UnderlyingPersistence.IntId key, int data)
    {
    }

    /**
     * Replays the stored commit list. A value that jumps ahead marks every skipped number as
     * uncommitted, and a value below lastInSeqNum fills one of those gaps. For example, with
     * lastInSeqNum 3, value 7 adds 4, 5 and 6 and sets last to 7; a later value 5 removes 5 again.
     */
    @Override
    protected void onListedIntLoad(UnderlyingPersistence.IntListId listedIntId, int val)
    {
        initFields();
        if (val < lastInSeqNum)
        {
            nonCommittedMsgSeqNums.remove(val);
            return;
        }
        if (val > lastInSeqNum + 1)
        {
            for (int i = lastInSeqNum + 1; i < val; i++)
            {
                nonCommittedMsgSeqNums.add(i);
            }
        }
        lastInSeqNum = val;
        highestCommittedSeqNum = val;
    }

    /**
     * Next incoming = last committed + 1 and next outgoing = highest stored + 1; for example,
     * commits up to 7 store IN_MSG_SEQ_NUM 8.
     */
    @Override
    protected void load() throws PersistenceException
    {
        underlyingPersistence.putInt(FIXIntId.IN_MSG_SEQ_NUM, lastInSeqNum + 1);
        underlyingPersistence.putInt(FIXIntId.OUT_MSG_SEQ_NUM, lastOutSeqNum + 1);
    }

    /**
     * Resets only the uncommitted set and the highest committed number; lastInSeqNum and
     * lastOutSeqNum keep their values.
     */
    @Override
    protected void clear()
    {
        nonCommittedMsgSeqNums.clear();
        highestCommittedSeqNum = FIXIntId.IN_MSG_SEQ_NUM.defaultValue() - 1;
    }

    protected void dispose()
    {
    }

    /**
     * Written in place of a null message and as filler for skipped outgoing numbers.
     */
    protected final static byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * Ascending numbers below the incoming counter that have been received but not yet committed.
     */
    private TreeSet nonCommittedMsgSeqNums;
    private int lastInSeqNum;
    private int lastOutSeqNum;
    private int highestCommittedSeqNum;

    /**
     * Rejects numbers below 1; a null message is stored as an empty array, so a slot is always
     * written.
     */
    final public void putOutgoingMessage(int seqNum, byte[] message) throws PersistenceException
    {
        if (seqNum < FIXIntId.OUT_MSG_SEQ_NUM.defaultValue())
        {
            throw new PersistenceException("Can not persist message, sequence number " + seqNum + " is invalid, must be at least " +
                FIXIntId.OUT_MSG_SEQ_NUM.defaultValue());
        }
        if (message == null)
        {
            message = EMPTY_BYTE_ARRAY;
        }
        underlyingPersistence.putBytes(seqNum, message);
    }

    final public byte[] getOutgoingMessage(int seqNum) throws PersistenceException
    {
        if (seqNum < FIXIntId.OUT_MSG_SEQ_NUM.defaultValue())
        {
            throw new PersistenceException("Can not retrieve message, sequence number " + seqNum + " is invalid, must be at least " +
                FIXIntId.OUT_MSG_SEQ_NUM.defaultValue());
        }
        return underlyingPersistence.getBytes(seqNum);
    }

    /**
     * The counter must strictly increase, and each number from the old counter up to seqNum-1
     * becomes uncommitted; for example, counter 5 set to 8 adds 5, 6 and 7.
     */
    final public synchronized void setIncomingMsgSeqNum(int seqNum) throws PersistenceException
    {
        int oldSeqNum = underlyingPersistence.getInt(FIXIntId.IN_MSG_SEQ_NUM);
        if (seqNum <= oldSeqNum)
        {
            throw new PersistenceException("Incoming message sequence number previously set to " + oldSeqNum + ", can not set incoming message sequence number to " + seqNum);
        }
        underlyingPersistence.putInt(FIXIntId.IN_MSG_SEQ_NUM, seqNum);
        for (int i = oldSeqNum; i < seqNum; i++)
        {
            nonCommittedMsgSeqNums.add(i);
        }
    }

    /**
     * Allows an equal value. It commits every pending number and every number from the old counter
     * up to seqNum-1, then empties the pending set. For example, counter 5 with pending {3} reset
     * to 8 commits 3, 5, 6 and 7 and sets highest to 7.
     */
    final public synchronized void resetIncomingMsgSeqNum(int seqNum) throws PersistenceException
    {
        int oldSeqNum = underlyingPersistence.getInt(FIXIntId.IN_MSG_SEQ_NUM);
        if (seqNum < oldSeqNum)
        {
            throw new PersistenceException("Incoming message sequence number previously set to " + oldSeqNum + ", can not reset incoming message sequence number to " + seqNum);
        }
        if (seqNum != oldSeqNum)
        {
            underlyingPersistence.putInt(FIXIntId.IN_MSG_SEQ_NUM, seqNum);
        }
        for (Integer nonCommitted : (TreeSet<Integer>) nonCommittedMsgSeqNums)
        {
            underlyingPersistence.putListedInt(FIXIntListId.COMMITTED_MSG_SEQ_NUM, nonCommitted);
        }
        for (int i = oldSeqNum; i < seqNum; i++)
        {
            underlyingPersistence.putListedInt(FIXIntListId.COMMITTED_MSG_SEQ_NUM, i);
        }
        nonCommittedMsgSeqNums.clear();
        highestCommittedSeqNum = seqNum - 1;
    }

    final public int getIncomingMsgSeqNum() throws PersistenceException
    {
        return underlyingPersistence.getInt(FIXIntId.IN_MSG_SEQ_NUM);
    }

    final public void setOutgoingMsgSeqNum(int seqNum) throws PersistenceException
    {
        int oldSeqNum = underlyingPersistence.getInt(FIXIntId.OUT_MSG_SEQ_NUM);
        if (seqNum <= oldSeqNum)
        {
            throw new PersistenceException("Outgoing message sequence number previously set to " + oldSeqNum + ", can not set outgoing message sequence number to " + seqNum);
        }
        underlyingPersistence.putInt(FIXIntId.OUT_MSG_SEQ_NUM, seqNum);
    }

    /**
     * Each skipped number gets an empty message; for example, counter 4 reset to 7 writes empty
     * slots 4, 5 and 6.
     */
    final public synchronized void resetOutgoingMsgSeqNum(int seqNum) throws PersistenceException
    {
        int oldSeqNum = underlyingPersistence.getInt(FIXIntId.OUT_MSG_SEQ_NUM);
        if (seqNum < oldSeqNum)
        {
            throw new PersistenceException("Outgoing message sequence number previously set to " + oldSeqNum + ", can not reset outgoing message sequence number to " + seqNum);
        }
        if (seqNum != oldSeqNum)
        {
            underlyingPersistence.putInt(FIXIntId.OUT_MSG_SEQ_NUM, seqNum);
        }
        for (int i = oldSeqNum; i < seqNum; i++)
        {
            underlyingPersistence.putBytes(i, EMPTY_BYTE_ARRAY);
        }
    }

    final public int getOutgoingMsgSeqNum() throws PersistenceException
    {
        return underlyingPersistence.getInt(FIXIntId.OUT_MSG_SEQ_NUM);
    }

    /**
     * seqNum must be at least 1 and below the counter, which is one past the last received number;
     * for example, with counter 8, 7 is accepted and 8 is rejected. The highest committed number
     * only ever rises.
     */
    final synchronized public void commitIncomingMessage(int seqNum) throws PersistenceException
    {
        if (seqNum < FIXIntId.IN_MSG_SEQ_NUM.defaultValue())
        {
            throw new PersistenceException("Can not commit message, sequence number " + seqNum + " is invalid, must be at least " +
                FIXIntId.IN_MSG_SEQ_NUM.defaultValue());
        }
        int latestSeqNum = underlyingPersistence.getInt(FIXIntId.IN_MSG_SEQ_NUM);
        if (seqNum >= latestSeqNum)
        {
            throw new PersistenceException("Can not commit a message not yet received, trying to commit message with sequence number " + seqNum + " while latest received message has sequence number " + (latestSeqNum - 1));
        }
        underlyingPersistence.putListedInt(FIXIntListId.COMMITTED_MSG_SEQ_NUM, seqNum);
        nonCommittedMsgSeqNums.remove(seqNum);
        if (seqNum > highestCommittedSeqNum)
        {
            highestCommittedSeqNum = seqNum;
        }
    }

    /**
     * Read from memory only, without touching the store.
     */
    synchronized final public int getHighestCommittedIncomingMsgSeqNum()
    {
        return highestCommittedSeqNum;
    }

    synchronized final public Integer[] getCommittedIncomingMsgSeqNum() throws PersistenceException
    {
        return underlyingPersistence.getIntList(FIXIntListId.COMMITTED_MSG_SEQ_NUM).toArray(new Integer[]{});
    }

    /**
     * Returned in ascending order because the set is a TreeSet.
     */
    synchronized final public Integer[] getNonCommittedIncomingMsgSeqNum()
    {
        return (Integer[]) nonCommittedMsgSeqNums.toArray(new Integer[]{});
    }
}
