/*
 * Reject for an invalid tag number, with code 0 and no tag attached.
 */
package com.ralderen.ulfix;

public class InvalidTagNumberException extends SessionRejectException
{
    private static final long serialVersionUID = 5512279508813208094L;

    public InvalidTagNumberException() {
        super(0, null, "Invalid Tag Number");
    }
}
