/*
 * Holds MsgType code strings as constants and maps a code to a readable name. Message uses these
 * constants to decide which types count as administrative and which may not be resent, and calls
 * getDescription for getMessageTypeDescription. Each constant is one or two characters, and codes
 * are compared case-sensitively. getDescription covers some codes that have no constant here, and
 * some constants here have no description.
 */
package com.ralderen.ulfix;

public class MsgType
{
    /**
     * MessageFactory.newMessage() starts a message with this empty type, and
     * Message.checkIntegrity rejects it with InvalidMsgTypeException.
     */
    public static final String EMPTY                    = "";
    /**
     * Message counts codes 0 to 5 plus LOGON as admin types; all of them except REJECT also make
     * isRequestResendable return false.
     */
    public static final String HEARTBEAT                = "0";
    public static final String TESTREQUEST              = "1";
    public static final String RESENDREQUEST            = "2";
    /**
     * REJECT is an admin type yet still resendable, because Message leaves it out of its
     * not-resendable set.
     */
    public static final String REJECT                   = "3";
    public static final String SEQUENCERESET            = "4";
    public static final String LOGOUT                   = "5";
    public static final String IOI                      = "6";
    public static final String ADVERTISEMENT            = "7";
    public static final String EXECUTIONREPORT          = "8";
    public static final String ORDERCANCELREJECT        = "9";
    /**
     * Codes are case-sensitive: getDescription maps A to Logon but a to Quote Status Request.
     */
    public static final String LOGON                    = "A";
    public static final String NEWS                     = "B";
    public static final String EMAIL                    = "C";
    public static final String ORDERSINGLE              = "D";
    public static final String ORDERLIST                = "E";
    public static final String ORDERCANCELREQUEST       = "F";
    public static final String ORDERCANCELREPLACE       = "G";
    public static final String ORDERSTATUSREQUEST       = "H";
    /**
     * The letters I, O and U have no constant here, and getDescription returns Unknown for them.
     */
    public static final String ALLOCATION               = "J";
    public static final String LISTCANCELREQUEST        = "K";
    public static final String LISTEXECUTE              = "L";
    public static final String LISTSTATUSREQUEST        = "M";
    public static final String LISTSTATUS               = "N";
    public static final String ALLOCATIONACK            = "P";
    public static final String DONTKNOWTRADE            = "Q";
    public static final String QUOTEREQUEST             = "R";
    /**
     * Two-letter codes are not in sorted order; AG, AI, UL, AS and AT have no match in
     * getDescription, which returns <Unknown> for them.
     */
    public static final String QUOTEREQUESTREJECT       = "AG";
    public static final String QUOTESTATUSREPORT        = "AI";
    public static final String USERREQUEST              = "BE";
    public static final String USERRESPONSE             = "BF";
    public static final String QUOTE                    = "S";
    public static final String SETTLEMENTINSTRUCTIONS   = "T";
    public static final String ORDERSINGLEMULTILEG      = "AB";
    public static final String ORDERMULTILEGCANCELREPLACE = "AC";
    public static final String USERDEFINEDULLINKMESSAGE = "UL";
    public static final String ALLOCATIONREPORT         = "AS";
    public static final String ALLOCATIONREPORTACK      = "AT";
    public static final String MARKETDATAREQUEST        = "V";
    public static final String MARKETDATASNAPSHOT       = "W";
    public static final String MARKETDATAINCREMENTAL    = "X";
    public static final String MARKETDATAREQUESTREJECT  = "Y";
    public static final String QUOTECANCEL              = "Z";
    public static final String QUOTESTATUSREQUEST       = "a";
    public static final String QUOTEACKNOWLEGEMENT      = "b";
    public static final String SECURITYDEFINITIONREQUEST = "c";
    public static final String SECURITYDEFINITION       = "d";
    public static final String SECURITYSTATUSREQUEST    = "e";
    public static final String SECURITYSTATUS           = "f";
    public static final String TRADINGSESSIONSTATUSREQUEST = "g";
    public static final String TRADINGSESSIONSTATUS     = "h";
    public static final String MASSQUOTE                = "i";
    public static final String BUSINESSMESSAGEREJECT    = "j";
    public static final String BIDREQUEST               = "k";
    public static final String BIDRESPONSE              = "l";
    /**
     * m is the last constant, but getDescription also handles n through z, so those types can be
     * described without a constant.
     */
    public static final String LISTSTRIKEPRICE          = "m";

    /**
     * Gets the msg type description.
     * 
     * @param msgType value
     * @return the messageType description.
     */
    public static String getDescription(String msgType) {
        // Single-character types go through the switch, e.g. D returns Order - Single; EMPTY and
        // longer codes fall to the two-letter checks. A null msgType throws NullPointerException
        // here.
        if (msgType.length() == 1) {
            switch (msgType.charAt(0)) {
            case '0':return "Heartbeat";
            case '1':return "Test Request";
            case '2':return "Resend Request";
            case '3':return "Reject";
            case '4':return "Sequence Reset";
            case '5':return "Logout";
            case '6':return "Indication of Interest";
            case '7':return "Advertisement";
            case '8':return "Execution Report";
            case '9':return "Order Cancel Reject";
            case 'A':return "Logon";
            case 'B':return "News";
            case 'C':return "Email";
            case 'D':return "Order - Single";
            case 'E':return "Order - List";
            case 'F':return "Order Cancel Request";
            case 'G':return "Order Cancel/Replace Request";
            case 'H':return "Order Status Request";
            case 'J':return "Allocation";
            case 'K':return "List Cancel Request";
            case 'L':return "List Execute";
            case 'M':return "List Status Request";
            case 'N':return "List Status";
            case 'P':return "Allocation ACK";
            case 'Q':return "Don't Know Trade (DK)";
            case 'R':return "Quote Request";
            case 'S':return "Quote";
            case 'T':return "Settlement Instructions";
            case 'V':return "Market Data Request";
            case 'W':return "Market Data-Snapshot/Full Refresh";
            case 'X':return "Market Data-Incremental Refresh";
            case 'Y':return "Market Data Request Reject";
            case 'Z':return "Quote Cancel";
            case 'a':return "Quote Status Request";
            case 'b':return "Mass Quote Acknowledgement";
            case 'c':return "Security Definition Request";
            case 'd':return "Security Definition";
            case 'e':return "Security Status Request";
            case 'f':return "Security Status";
            case 'g':return "Trading Session Status Request";
            case 'h':return "Trading Session Status";
            case 'i':return "Mass Quote";
            case 'j':return "Business Message Reject";
            case 'k':return "Bid Request";
            case 'l':return "Bid Response (lowercase L)";
            case 'm':return "List Strike Price";
            case 'n':return "XML message (e.g. non-FIX MsgType)";
            case 'o':return "Registration Instructions";
            case 'p':return "Registration Instructions Response";
            case 'q':return "Order Mass Cancel Request";
            case 'r':return "Order Mass Cancel Report";
            case 's':return "New Order - Cross";
            case 't':return "Cross Order Cancel/Replace Request (a.k.a. Cross Order Modification Request)";
            case 'u':return "Cross Order Cancel Request";
            case 'v':return "Security Type Request";
            case 'w':return "Security Types";
            case 'x':return "Security List Request";
            case 'y':return "Security List";
            case 'z':return "Derivative Security List Request";
            default:return "Unknown";
            }        
        } else {
            // Only exact, case-sensitive matches count, so ab or a three-letter code falls through
            // to <Unknown>.
            if (msgType.equals("AA")) return "Derivative Security List";
            if (msgType.equals("AB")) return "New Order - Multileg";
            if (msgType.equals("AC")) return "Multileg Order Cancel/Replace";
            if (msgType.equals("AD")) return "AD = Trade Capture Report Request";
            if (msgType.equals("AE")) return "Trade Capture Report";
            if (msgType.equals("BE")) return "UserRequest";
            if (msgType.equals("BF")) return "UserResponse";

        }
        // Reached by EMPTY and by any unmatched multi-character type, e.g. AZ.
        return "<Unknown>";
    }

}
