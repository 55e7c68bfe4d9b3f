package com.ralderen.ultools;

/**
 * Checked exception that the RegularExpression string constructor throws when a pattern cannot be
 * compiled.
 */
public class RegularExpressionSyntaxException extends Exception
{

    /**
     * Constructs a <code>RegularExpressionSyntaxException</code> with
     * <code>null</code> as its error detail message.
     */
    public RegularExpressionSyntaxException()
    {
        this(null);
    }

    /**
     * Constructs a <code>RegularExpressionSyntaxException</code> with the
     * specified detail message.
     *
     * @param message
     *            The detail message.
     */
    public RegularExpressionSyntaxException(String message)
    {
        super(message);
    }
}
