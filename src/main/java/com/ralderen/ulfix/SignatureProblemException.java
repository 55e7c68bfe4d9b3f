/*
 * A session reject with the SIGNATURE_PROBLEM reason and no reference tag, whose text starts with
 * "Signature problem : " followed by the given problem.
 */
package com.ralderen.ulfix;

/**
 * Exception thrown when a signature problem occures
 */
public class SignatureProblemException extends SessionRejectException
{

    public SignatureProblemException(String problem)
    {
        super(SessionRejectException.SIGNATURE_PROBLEM,null,"Signature problem : "+problem);
    }
    
    private static final long serialVersionUID = 4610727160591932196L;

}
