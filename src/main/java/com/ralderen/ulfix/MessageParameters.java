/*
 * Mutable holder whose public fields MessageFactory copies into each new Message: header and
 * trailer sorting, millisecond timestamps, body-length format and forced PossDupFlag.
 */
package com.ralderen.ulfix;

import java.text.NumberFormat;

public class MessageParameters
{
    public boolean sortHeaderAndTrailerTags = false;
    public boolean useMillis                = false;
    /**
     * With a format such as new DecimalFormat("000000"), Message.encode writes a body length of
     * 123 as 000123.
     */
    public NumberFormat bodyLengthFormat = null; // If null then body length is shortest representation
    public boolean alwaysDefinePossDupFlag = false;
    public MessageParameters() {
        
    }
    
    public MessageParameters(boolean sortHeaderAndTrailerTags, boolean useMillis, NumberFormat bodyLengthFormat, boolean alwaysDefinePossDupFlag) {
        this.sortHeaderAndTrailerTags = sortHeaderAndTrailerTags;
        this.useMillis = useMillis;
        this.bodyLengthFormat = bodyLengthFormat;
        this.alwaysDefinePossDupFlag = alwaysDefinePossDupFlag;
    }

}
