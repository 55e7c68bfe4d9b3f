package com.ralderen.ulfix;

/**
 * Utility class used to keep track of a resend request history
 */
public class ResendRequestHistory
{
    private int repeatCount = 0;
    private int lastSeqNum = 0;

    /**
     * Counts consecutive requests for the same number. A different number restarts the count at 1.
     */
    public void add(int seqNum)
    {
        if (seqNum == lastSeqNum)
        {
            repeatCount++;
        }
        else
        {
            lastSeqNum = seqNum;
            repeatCount = 1;
    
        }
        
    }

    public int getRepeatCount()
    {
        return repeatCount;
    }
}
