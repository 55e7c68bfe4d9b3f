/*
 * Rejects an incorrect tag value with code 5; the message names the value but not the tag.
 */
package com.ralderen.ulfix;

public class IncorrectValueException extends SessionRejectException
{

    private static final long serialVersionUID = 7591306549922716389L;

    public IncorrectValueException(Tag tag, String value) {
        super(5, tag, "Incorrect value : " + value);
    }
}
