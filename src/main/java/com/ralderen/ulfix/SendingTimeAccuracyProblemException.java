package com.ralderen.ulfix;

/**
 * Exception thrown when sendingTime accuracy is not within boundaries
 */
public class SendingTimeAccuracyProblemException extends SessionRejectException
{

    public SendingTimeAccuracyProblemException(long i)
    {
        // i is in milliseconds and is truncated to whole seconds, e.g. 2500 reports 2.
        super(SessionRejectException.SENDINGTIME_ACCURACY_PROBLEM, null, "SendingTime accuracy problem - Difference of " + (int)(i/1000)+ " seconds");
    }
    
    private static final long serialVersionUID = -2744813334574518194L;

}
