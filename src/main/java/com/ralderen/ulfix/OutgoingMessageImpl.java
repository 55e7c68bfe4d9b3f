/*
 * Builds an outgoing FIX message from three write-only field lists (header, body, trailer) and
 * turns it into one byte array in encode. encode first writes the session fields: BeginString,
 * BodyLength, MsgType, SenderCompID, TargetCompID and MsgSeqNum, plus LastMsgSeqNumProcessed and
 * PossDupFlag when needed. It then writes the caller's inHeader and the three lists, and ends with
 * a three-digit checksum field. Static tables sort message types into admin and non-resendable
 * types, and hold the checksum text for each of the 256 possible sums. The flags passed in through
 * MessageParameters are kept so that copy can build an equal message.
 */
package com.ralderen.ulfix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final public class OutgoingMessageImpl implements OutgoingMessage
{
    private static final long serialVersionUID         = -3105849912834228067L;
    public final WriteOnlyHeaderFieldList header;
    public final WriteOnlyFieldList       body;
    public final WriteOnlyFieldList       trailer;

    /**
     * MsgType values for which isAdminMsgType returns true.
     */
    private static final Set adminMsgTypes          = new HashSet();
    /**
     * Holds the admin types except "3", so a Reject counts as resendable while the other
     * session-level types do not.
     */
    private static final Set notResendableMsgTypes  = new HashSet();
    /**
     * Entry i holds the bytes of i written as three digits, for example 7 becomes "007", so encode
     * looks up the checksum text instead of formatting it for each message.
     */
    private static final ArrayList checksumBytes      = new ArrayList(256);

    static {
        // Heartbeat, TestRequest, ResendRequest, Reject, SequenceReset, Logon, Logout
        adminMsgTypes.add("0");
        adminMsgTypes.add("1");
        adminMsgTypes.add("2");
        adminMsgTypes.add("3");
        adminMsgTypes.add("4");
        adminMsgTypes.add("A");
        adminMsgTypes.add("5");
        // Heartbeat, TestRequest, ResendRequest, SequenceReset, Logon, Logout
        notResendableMsgTypes.add("0");
        notResendableMsgTypes.add("1");
        notResendableMsgTypes.add("2");
        notResendableMsgTypes.add("4");
        notResendableMsgTypes.add("A");
        notResendableMsgTypes.add("5");
        // The "000" pattern pads with zeros to three digits, and 0..255 never needs more than
        // three.
        DecimalFormat decimalFormat = new DecimalFormat("000");
        for(int i=0; i<256; i++)
        {
            String s = decimalFormat.format(i);
            byte[] raw = Tools.getBytes(s);
            checksumBytes.add(raw);
        }
    }
    
    /**
     * All three lists get the same useMillis setting, so every timestamp in the message uses the
     * same precision.
     */
    public OutgoingMessageImpl(MessageParameters messageParameters)
    {
    	this.sortHeaderAndTrailerTags = messageParameters.sortHeaderAndTrailerTags;
    	this.useMillis = messageParameters.useMillis;
    	this.bodyLengthFormat = messageParameters.bodyLengthFormat;
    	this.alwaysDefinePossDupFlag = messageParameters.alwaysDefinePossDupFlag;
        header = new WriteOnlyHeaderFieldList(messageParameters.useMillis);
        body = new WriteOnlyFieldList(messageParameters.useMillis);
        trailer = new WriteOnlyFieldList(messageParameters.useMillis);
    }

    public OutgoingMessageImpl(String msgType, MessageParameters messageParameters)
    {
    	this(messageParameters);
        setMsgType(msgType);
    }

    protected Object clone()
    {
        return copy();
    }

    /**
     * Builds a new message with the same MsgType and new MessageParameters made from the stored
     * flags, then adds this message's fields into each list of the new message.
     */
    public OutgoingMessage copy()
    {
        OutgoingMessageImpl clone = new OutgoingMessageImpl(getMsgType(), new MessageParameters(sortHeaderAndTrailerTags, useMillis, bodyLengthFormat, alwaysDefinePossDupFlag));
        clone.header.add(this.header);
        clone.body.add(this.body);
        clone.trailer.add(this.trailer);
        return clone;
    }
    
    /**
     * Works out BodyLength from field lengths before writing anything, so one array of exactly the
     * final size can be allocated. It then writes the fields in wire order and sums the written
     * bytes for the checksum. A lastReceivedSeqnum of zero or less leaves LastMsgSeqNumProcessed
     * out.
     */
    public byte[] encode(String FIXVersion, String senderCompID, String targetCompID, FieldList inHeader, int seqNum, int lastReceivedSeqnum)
    {
        Field msgTypeField = new Field(Tag.MSGTYPE, getMsgType());
        Field senderField = new Field(Tag.SENDERCOMPID, senderCompID);
        Field targetField = new Field(Tag.TARGETCOMPID, targetCompID);
        Field seqNumField = new Field(Tag.MSGSEQNUM, seqNum);
        Field lastReceivedSeqNumField = null;
        Field possDupField = null;

        // Set before inHeader.length() is read, so that measuring and writing inHeader use the
        // same timestamp setting.
        inHeader.applyMillis(header.useMillis());
        
        if (lastReceivedSeqnum>0) 
        {
            lastReceivedSeqNumField = new Field(Tag.LASTMSGSEQNUMPROCESSED, lastReceivedSeqnum);
        }
        // PossDupFlag=false is added only when the header has no PossDupFlag of its own, so the
        // tag is never written twice.
        if (alwaysDefinePossDupFlag && header.getPossDupFlag() == null)
        {
            possDupField = new Field(Tag.POSSDUPFLAG, false);
        }

        // BodyLength covers MsgType through the trailer; it excludes BeginString, BodyLength
        // itself and CheckSum. Any field added to the writes below must be added here too, or the
        // array size and the checksum position will be wrong.
        int bodyLength = msgTypeField.length() + senderField.length() + targetField.length() + seqNumField.length() + inHeader.length() +
                header.length();
        if (lastReceivedSeqNumField != null)
        {
            bodyLength += lastReceivedSeqNumField.length();
        }
        if (possDupField != null)
        {
            bodyLength += possDupField.length();
        }
        bodyLength += body.length() + trailer.length();

        Field fixVersionField = new Field(Tag.BEGINSTRING, FIXVersion);
        Field bodyLengthField;
        // With a formatter the length is written as the formatter's text, for example a
        // DecimalFormat of "000000" writes 45 as "000045".
        if(bodyLengthFormat == null)
        {
            bodyLengthField = new Field(Tag.BODYLENGTH, bodyLength);
        }
        else
        {
            bodyLengthField = new Field(Tag.BODYLENGTH, bodyLengthFormat.format(bodyLength));
        }
        // 7 bytes are reserved for the "10=xxx" checksum field and its delimiter
        byte[] newBytes = new byte[fixVersionField.length()+bodyLengthField.length()+bodyLength+7];
        // Each encode call writes at the given offset and returns the next free offset.
        int index =0;
        index = fixVersionField.encode(newBytes, index);
        index = bodyLengthField.encode(newBytes, index);
        index = msgTypeField.encode(newBytes, index);
        index = senderField.encode(newBytes, index);
        index = targetField.encode(newBytes, index);
        index = seqNumField.encode(newBytes, index);
        if(lastReceivedSeqNumField != null)
        {
            index = lastReceivedSeqNumField.encode(newBytes, index);
        }
        if(possDupField != null)
        {
            index = possDupField.encode(newBytes, index);
        }
        index = inHeader.encode(newBytes, index);
        index = header.encode(newBytes, index);
        index = body.encode(newBytes, index);
        index = trailer.encode(newBytes, index);
        
        // Sums signed bytes. A byte above 127 adds a negative value, but masking with 0xFF below
        // gives the same low 8 bits as an unsigned sum. For example, bytes summing to 1000 give
        // 1000 & 0xFF = 232, and the table yields "232".
        int additionner = 0;
        for(int i=0; i<index; i++)
        {
            byte b1 = newBytes[i];
            additionner += b1;
        }
        
        int checksum = additionner & 0xFF;

        // The checksum field fills the 7 bytes reserved at the end, so its returned offset is not
        // needed.
        Field checksumField = new Field(Tag.CHECKSUM,(byte[])checksumBytes.get(checksum));
        checksumField.encode(newBytes, index);

        return newBytes;
    }
    
    public void clear()
    {
        header.clear();
        body.clear();
        trailer.clear();
    }
    
    public boolean isAdminMsgType()
    {
        return adminMsgTypes.contains(getMsgType());
    }

    /**
     * Any type not in the set counts as resendable, including unknown types and a null MsgType.
     */
    public boolean isRequestResendable()
    {
        return !notResendableMsgTypes.contains(getMsgType());
    }
    
    public WriteOnlyHeaderFieldList getHeader()
    {
        return header;
    }

    public WriteOnlyFieldList getBody()
    {
        return body;
    }

    public WriteOnlyFieldList getTrailer()
    {
        return trailer;
    }

    public String getMsgType()
    {
        return header.getMsgType();
    }

    public void setMsgType(String msgType)
    {
        header.setMsgType(msgType);
    }

    public String getMessageTypeDescription()
    {
        return MsgType.getDescription(getMsgType());
    }
    
    public String toString()
    {
        return header.toString() + body.toString() + trailer.toString();
    }

    /**
     * Swaps the SOH (\001) delimiters for a readable character, for example '|'.
     */
    public String toString(char separator)
    {
        return toString().replace('\001',separator);
    }

    /**
     * Only read in this class when copy rebuilds MessageParameters; the field lists are not given
     * it here.
     */
    protected final boolean sortHeaderAndTrailerTags;

    /**
     * Set to {@code true} to set a millisecond precision for timestamps.
     */
    protected final boolean useMillis;

    /**
     * Formatter used when encoding BodyLength field. If {@code null} bodyLength is encoded as an int.
     */
    protected final NumberFormat bodyLengthFormat;

    /**
     * Set to {@code true} to always define PossDupFlag when encoding, even if the header does not define it.
     */
    protected final boolean alwaysDefinePossDupFlag;
}
