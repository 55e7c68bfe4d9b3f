/*
 * Checked exception for persistence failures, built empty, with a message, or wrapping another
 * exception as its cause.
 */
package com.ralderen.engines.persistence;

public class PersistenceException extends Exception
{
    private static final long serialVersionUID = 83201333559354892L;
    
    public PersistenceException()
    {
        super();
    }
    
    public PersistenceException(String message)
    {
        super(message);
    }
    
    public PersistenceException(Exception ex)
    {
        super(ex);
    }
}
