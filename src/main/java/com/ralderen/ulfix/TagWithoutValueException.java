package com.ralderen.ulfix;

/**
 * Exception thrown when a tag is present without a value
 */
public class TagWithoutValueException extends SessionRejectException
{
    
    public TagWithoutValueException(Tag tag)
    {
        // Reason TAG_WITHOUT_VALUE with the offending tag as RefTagID.
        super(SessionRejectException.TAG_WITHOUT_VALUE, tag, "Tag("+tag+") Without Value");
    }

    private static final long serialVersionUID = -3282230117239701026L;

}
