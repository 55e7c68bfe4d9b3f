package com.ralderen.ulfix;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Message implements IncomingMessage, OutgoingMessage
{
    private static final long        serialVersionUID             = 4012763429813029528L;

    public  final HeaderFieldList    header           = new HeaderFieldList();
    public  final FieldList          body             = new FieldList();
    public  final FieldList          trailer          = new FieldList();

    private static final Set<String> ADMIN_MSG_TYPES         = new HashSet<String>();
    private static final Set<String> NOT_RESENDABLE_MSG_TYPES      = new HashSet<String>();
    private static final ArrayList<byte[]> THREE_DIGIT_BYTES;
    
    private NumberFormat bodyLengthFormat = null; // If null then body length is shortest representation
    private boolean alwaysDefinePossDupFlag = false;
    private boolean sortHeaderAndTrailerTags = false;
    
    static {
        ADMIN_MSG_TYPES.add(MsgType.HEARTBEAT);
        ADMIN_MSG_TYPES.add(MsgType.LOGOUT);
        ADMIN_MSG_TYPES.add(MsgType.TESTREQUEST);
        ADMIN_MSG_TYPES.add(MsgType.SEQUENCERESET);
        ADMIN_MSG_TYPES.add(MsgType.LOGON);
        ADMIN_MSG_TYPES.add(MsgType.REJECT);
        ADMIN_MSG_TYPES.add(MsgType.RESENDREQUEST);
        
        NOT_RESENDABLE_MSG_TYPES.add(MsgType.HEARTBEAT);
        NOT_RESENDABLE_MSG_TYPES.add(MsgType.TESTREQUEST);
        NOT_RESENDABLE_MSG_TYPES.add(MsgType.RESENDREQUEST);
        NOT_RESENDABLE_MSG_TYPES.add(MsgType.SEQUENCERESET);
        NOT_RESENDABLE_MSG_TYPES.add(MsgType.LOGON);
        NOT_RESENDABLE_MSG_TYPES.add(MsgType.LOGOUT);
        
        DecimalFormat threeDigitFormat = new DecimalFormat("000");
        THREE_DIGIT_BYTES = new ArrayList<byte[]>(256);
        for (int i = 0; i < 256; i++) {
            String threeDigitString = threeDigitFormat.format(i);
            THREE_DIGIT_BYTES.add(Tools.getBytes(threeDigitString));
        }    
    }

    final static public Comparator<Field> HEADER_FIELD_COMPARATOR = new Comparator<Field>() {
                                                                      final Map<Tag, Integer> HEADER_TAG_ORDERING = new HashMap<Tag, Integer>();
                                                                      {
                                                                          HEADER_TAG_ORDERING.put(Tag.BEGINSTRING, new Integer(1));
                                                                          HEADER_TAG_ORDERING.put(Tag.BODYLENGTH, new Integer(2));
                                                                          HEADER_TAG_ORDERING.put(Tag.MSGTYPE, new Integer(3));
                                                                          HEADER_TAG_ORDERING.put(Tag.SENDERCOMPID, new Integer(4));
                                                                          HEADER_TAG_ORDERING.put(Tag.TARGETCOMPID, new Integer(5));
                                                                          HEADER_TAG_ORDERING.put(Tag.ONBEHALFOFCOMPID, new Integer(6));
                                                                          HEADER_TAG_ORDERING.put(Tag.DELIVERTOCOMPID, new Integer(7));
                                                                          HEADER_TAG_ORDERING.put(Tag.SECUREDATALEN, new Integer(8));
                                                                          HEADER_TAG_ORDERING.put(Tag.SECUREDATA, new Integer(9));
                                                                          HEADER_TAG_ORDERING.put(Tag.MSGSEQNUM, new Integer(10));
                                                                          HEADER_TAG_ORDERING.put(Tag.SENDERSUBID, new Integer(11));
                                                                          HEADER_TAG_ORDERING.put(Tag.SENDERLOCATIONID, new Integer(12));
                                                                          HEADER_TAG_ORDERING.put(Tag.TARGETSUBID, new Integer(13));
                                                                          HEADER_TAG_ORDERING.put(Tag.TARGETLOCATIONID, new Integer(14));
                                                                          HEADER_TAG_ORDERING.put(Tag.ONBEHALFOFSUBID, new Integer(15));
                                                                          HEADER_TAG_ORDERING.put(Tag.ONBEHALFOFLOCATIONID, new Integer(16));
                                                                          HEADER_TAG_ORDERING.put(Tag.DELIVERTOSUBID, new Integer(17));
                                                                          HEADER_TAG_ORDERING.put(Tag.DELIVERTOLOCATIONID, new Integer(18));
                                                                          HEADER_TAG_ORDERING.put(Tag.POSSDUPFLAG, new Integer(19));
                                                                          HEADER_TAG_ORDERING.put(Tag.POSSRESEND, new Integer(20));
                                                                          HEADER_TAG_ORDERING.put(Tag.SENDINGTIME, new Integer(21));
                                                                          HEADER_TAG_ORDERING.put(Tag.ORIGSENDINGTIME, new Integer(22));
                                                                          HEADER_TAG_ORDERING.put(Tag.XMLDATALEN, new Integer(23));
                                                                          HEADER_TAG_ORDERING.put(Tag.XMLDATA, new Integer(24));
                                                                          HEADER_TAG_ORDERING.put(Tag.MESSAGEENCODING, new Integer(25));
                                                                          HEADER_TAG_ORDERING.put(Tag.LASTMSGSEQNUMPROCESSED, new Integer(26));
                                                                          HEADER_TAG_ORDERING.put(Tag.ONBEHALFOFSENDINGTIME, new Integer(27));
                                                                      }

                                                                      @Override
                                                                      public int compare(Field f1, Field f2) {

                                                                          Integer o1 = HEADER_TAG_ORDERING.get(f1
                                                                                  .getTag());
                                                                          Integer o2 = HEADER_TAG_ORDERING.get(f2
                                                                                  .getTag());
                                                                          if (o1 == null) {
                                                                              if (o2 == null) {
                                                                                  return 0;
                                                                              }
                                                                              else {
                                                                                  return 1;
                                                                              }
                                                                          }
                                                                          else if (o2 == null) {
                                                                              return -1;
                                                                          }

                                                                          return o1.intValue() - o2.intValue();
                                                                      }

                                                                  };
    
    final static public Comparator<Field> TRAILER_FIELD_COMPARATOR = new Comparator<Field>() {
                                                                      final Map<Tag, Integer> TRAILER_TAG_ORDERING = new HashMap<Tag, Integer>();
                                                                      {
                                                                          TRAILER_TAG_ORDERING.put(Tag.SIGNATURELENGTH, new Integer(1));
                                                                          TRAILER_TAG_ORDERING.put(Tag.SIGNATURE, new Integer(2));
                                                                          TRAILER_TAG_ORDERING.put(Tag.CHECKSUM, new Integer(3));
                                                                      }

                                                                      @Override
                                                                      public int compare(Field f1, Field f2) {

                                                                          Integer o1 = TRAILER_TAG_ORDERING.get(f1
                                                                                  .getTag());
                                                                          Integer o2 = TRAILER_TAG_ORDERING.get(f2
                                                                                  .getTag());
                                                                          if (o1 == null) {
                                                                              if (o2 == null) {
                                                                                  return 0;
                                                                              }
                                                                              else {
                                                                                  return -1;
                                                                              }
                                                                          }
                                                                          else if (o2 == null) {
                                                                              return 1;
                                                                          }

                                                                          return o1.intValue() - o2.intValue();
                                                                      }

                                                                  };
    @Override
    protected Object clone() {
        return this.copy();
    }

    public Message() {
    }

    public Message(String msgType) {
        header.setMsgType(msgType);
    }

    @Override
    public Message copy() {
        Message result = new Message(header.getMsgType());
        result.header.applyMillis(header.useMillis());
        result.header.add(header.copy());
        result.body.applyMillis(body.useMillis());
        result.body.add(body.copy());
        result.trailer.applyMillis(trailer.useMillis());
        result.trailer.add(trailer.copy());
        result.bodyLengthFormat = this.bodyLengthFormat;
        result.alwaysDefinePossDupFlag = this.alwaysDefinePossDupFlag;
        result.sortHeaderAndTrailerTags = this.sortHeaderAndTrailerTags;
        return result;
    }

    public void applyMillis(boolean b) {
        this.header.applyMillis(b);
        this.body.applyMillis(b);
        this.trailer.applyMillis(b);
    }

    public boolean useMillis() {
        return this.body.useMillis();
    }
    
    public void setBodyLengthFormat(NumberFormat bodyLengthFormat) {
        this.bodyLengthFormat = bodyLengthFormat;
    }
    
    /**
     * When set, encoding adds PossDupFlag=false if the header doesn't define it
     */
    public void definePossDupFlag(boolean define) {
        this.alwaysDefinePossDupFlag = define;    
    }
    
    public void sortHeaderAndTrailerTags(boolean sortHeaderAndTrailerTags) {
        this.sortHeaderAndTrailerTags = sortHeaderAndTrailerTags;
    }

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
    @Override
    public byte[] encode(String begin, String sender, String target, FieldList extras, int seq,
            int lastSeq) {
        // regarding header
        // BeginString
        // BodyLength
        // MsgType
        // SenderCompID
        // TargetCompID
        // MsgSeqNum
        // LastMsgSeqNumProcessed
        // Extra Header
        // Header
        //
        // There are no checks done for scope of tags - ie
        // could conceivably have headers appearing in trailer and vice versa
        Message msg = null;
        FieldList temp = this.body; // in place body fields
        FieldList top = null; // header fields
        FieldList bot = null; // trailer fields
        if (this.sortHeaderAndTrailerTags) {
            top = new FieldList(HEADER_FIELD_COMPARATOR);
            bot = new FieldList(TRAILER_FIELD_COMPARATOR);
        }
        else {
            top = new FieldList();
            bot = new FieldList();
        }
        
        top.add(Tag.MSGTYPE, this.header.getMsgType());
        top.add(Tag.SENDERCOMPID, sender);
        top.add(Tag.TARGETCOMPID, target);
        top.add(Tag.MSGSEQNUM, seq);
        if (lastSeq > 0)
            top.add(Tag.LASTMSGSEQNUMPROCESSED, lastSeq);

        if (alwaysDefinePossDupFlag && ! this.header.exist(Tag.POSSDUPFLAG))
            top.add(Tag.POSSDUPFLAG, false);            
        
        top.add(extras); // in place extra header fields 
        top.add(this.header); // in place header fields
        bot.add(this.trailer); // in place trailer fields

        top.applyMillis(this.useMillis());
        bot.applyMillis(this.useMillis());

        int len = top.length() + temp.length() + bot.length();

        FieldList whole = new FieldList();
        whole.add(Tag.BEGINSTRING, begin);
        if(bodyLengthFormat == null) {
            whole.add(Tag.BODYLENGTH, len);
        } else {
            whole.add(Tag.BODYLENGTH, bodyLengthFormat.format(len));
        }

        // extra 7 bytes hold the checksum field
        byte[] bytes = new byte[len + whole.length() + 7];
        int i = 0; // start encoding in top
        i = whole.encode(bytes, i); // beginstring, bodylength
        i = top.encode(bytes, i); // msg type, sender, target, seq, extras, header
        i = temp.encode(bytes, i); // body fields
        i = bot.encode(bytes, i); // trailer fields

        // now for checksum
        int sum = 0;
        for (int j = 0; j < i; ++j) {
            sum += bytes[j];
        }

        int checksum = sum % 256;
        if (checksum < 0) checksum += 256;

        Field cs = new Field(Tag.CHECKSUM, THREE_DIGIT_BYTES.get(checksum));
        cs.encode(bytes, i);
        return bytes;
    }
    
    
    
    @Deprecated
    public byte[] encode() {
        FieldList whole = new FieldList();
        whole.add(this.header);
        whole.add(this.body);
        whole.add(this.trailer);
        whole.applyMillis(this.useMillis());
        return whole.encode();
    }

    @Override
    public void clear() {
        this.header.clear();
        this.body.clear();
        this.trailer.clear();
    }

    public void checkIntegrity() {
        if (getMsgType().equals(""))
            throw new InvalidMsgTypeException();
        this.header.checkIntegrity();
        this.body.checkIntegrity();
        this.trailer.checkIntegrity();
    }

    public void cleanMessage() {
        this.header.cleanFieldList();
        this.body.cleanFieldList();
        this.trailer.cleanFieldList();
    }

    @Override
    public boolean isAdminMsgType() {
        return ADMIN_MSG_TYPES.contains(this.getMsgType());
    }

    @Override
    public boolean isRequestResendable() {
        return !NOT_RESENDABLE_MSG_TYPES.contains(this.getMsgType());
    }

    @Override
    public String getMessageTypeDescription() {
        return MsgType.getDescription(this.getMsgType());
    }

    public String getMsgType() {
        return this.header.getMsgType();
    }

    public void setMsgType(String msgType) {
        this.header.setMsgType(msgType);
    }

    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(this.header.toString());
        result.append(this.body.toString());
        result.append(this.trailer.toString());

        return result.toString();
    }

    @Override
    public String toString(char replaceSOH) {
        return toString().replace('\u0001', replaceSOH);
    }

    public HeaderFieldList getHeader() {
        return this.header;
    }

    public FieldList getBody() {
        return this.body;
    }

    public FieldList getTrailer() {
        return this.trailer;
    }
}
