/*
 * Reject with code 10 reporting a time difference; delta is divided by 1000 and truncated, so 2500
 * reads as 2 seconds.
 */
package com.ralderen.ulfix;

public class OrigSendingTimeAccuracyProblemException extends SessionRejectException
{
    private static final long serialVersionUID = 7127146051634071427L;

    public OrigSendingTimeAccuracyProblemException(long delta) {
        super(10, null, "OrigSendingTime accuracy problem - Difference of " + (int) (delta / 1000)
                + " seconds");
    }
}
