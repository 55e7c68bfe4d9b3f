/*
 * Checked exception for failures inside an UnderlyingPersistence; extending PersistenceException
 * lets callers that catch PersistenceException handle it too.
 */
package com.ralderen.engines.persistence;

public class UnderlyingPersistenceException extends PersistenceException
{
    private static final long serialVersionUID = 8011380008486095314L;
    
    public UnderlyingPersistenceException()
    {
        super();
    }
    
    public UnderlyingPersistenceException(String message)
    {
        super(message);
    }
    
    public UnderlyingPersistenceException(Exception ex)
    {
        super(ex);
    }
}
