/*
 * Reject with code 11 and no tag; Message.checkIntegrity throws it when MsgType is empty.
 */
package com.ralderen.ulfix;

public class InvalidMsgTypeException extends SessionRejectException
{
    private static final long serialVersionUID = -4675459211372767174L;

    public InvalidMsgTypeException() {
        super(11, null, "Invalid MsgType");
    }
}
