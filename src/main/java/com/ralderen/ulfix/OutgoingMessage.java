package com.ralderen.ulfix;

import java.io.Serializable;

/**
 * Cloneable declares no clone method. Message overrides clone to delegate to copy.
 */
public interface OutgoingMessage extends Serializable, Cloneable
{
    public WritableHeaderFieldList getHeader();

    public WritableFieldList getBody();

    public WritableFieldList getTrailer();

    public void clear();

    /**
     * In Message, copy keeps the fields and each list's millis setting. The body length format,
     * the PossDupFlag option and tag sorting return to their defaults.
     */
    public OutgoingMessage copy();

    /**
     * Encodes the whole message, including BeginString, BodyLength and CheckSum, into a byte array.
     * 
     * @param begin The BeginString
     * @param sender The SenderCompID
     * @param target The TargetCompID
     * @param extras Any extra header fields
     * @param seq The MsgSeqNum of the message
     * @param lastSeq The LastMsgSeqNumProcessed of the message, not defined if set to < 1
     */
    public byte[] encode(String begin, String sender, String target, FieldList extras, int seq, int lastSeq);

    public String getMsgType();

    public void setMsgType(String msgType);

    public String getMessageTypeDescription();

    public boolean isAdminMsgType();

    public boolean isRequestResendable();

    public String toString(char replaceSOH);
}
