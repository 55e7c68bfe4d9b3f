/*
 * Plain checked exception outside the SessionRejectException family, with optional detail text;
 * callers must catch or declare it.
 */
package com.ralderen.ulfix;

public class LowerMsgSeqNumException extends Exception
{
    private static final long serialVersionUID = -4876933436595398315L;

    public LowerMsgSeqNumException() {
        super();
    }

    public LowerMsgSeqNumException(String msg) {
        super(msg);
    }
}
