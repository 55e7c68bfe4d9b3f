/*
 * Signals a tag value in the wrong format, passing fixed code 6 and quoting both value and tag.
 */
package com.ralderen.ulfix;

public class IncorrectDataFormatException extends SessionRejectException
{

    private static final long serialVersionUID = 3561638153332380892L;

    public IncorrectDataFormatException(Tag tag, String value) {
        super(6, tag, "Incorrect data format(" + value + ") for tag(" + tag + ")");
    }
}
