package com.ralderen.ulfix;

/**
 * Exception that should be thrown when one wants to send a 35=3 (Session Reject) message
 */
public class SessionRejectException extends RuntimeException
{
    private static final long serialVersionUID          = -6020099330503177434L;
    /**
     * Values follow FIX SessionRejectReason (373). The numbers 3 and 7 are not defined in this
     * class.
     */
    protected final static int INVALID_TAG_NUMBER        = 0;
    protected final static int REQUIRED_TAG_MISSING      = 1;
    protected final static int NOT_DEFINED_TAG           = 2;
    protected final static int TAG_WITHOUT_VALUE         = 4;
    protected final static int INCORRECT_VALUE           = 5;
    protected final static int INCORRECT_DATA_FORMAT     = 6;
    protected final static int SIGNATURE_PROBLEM         = 8;
    protected final static int COMPID_PROBLEM            = 9;
    protected final static int SENDINGTIME_ACCURACY_PROBLEM = 10;
    protected final static int INVALID_MSGTYPE           = 11;
    
    /**
     * 373 SessionRejectReason
     */
    public int         sessionRejectReason  = -1;
    /**
     * 371 RefTagID
     */
    public Tag refTagID            = null;
    /**
     * 58 Text
     */
    public String      text                 = null;

    /**
     * @param sessionRejectReason is an int identifying the nature of the reject
     */
    public SessionRejectException(int sessionRejectReason, Tag refTagID,String text) 
    {
        // The same text is used as the exception message and as field 58. Being unchecked, it can
        // escape any field getter.
        super(text);
        this.sessionRejectReason = sessionRejectReason;
        this.refTagID = refTagID;
        this.text = text;
    }
}
