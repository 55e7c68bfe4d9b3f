package com.ralderen.ulfix;

/**
 * Exception thrown when trying to access a required tag, while it has not been found
 * in the received incoming message.
 */
public class RequiredTagMissingException extends SessionRejectException
{
	
	/**
	 * Reject reason REQUIRED_TAG_MISSING with the tag as RefTagID. The text embeds the tag's
	 * toString.
	 */
	public RequiredTagMissingException(Tag tag)
	{
		super(SessionRejectException.REQUIRED_TAG_MISSING, tag, "Required Tag("+tag+") Missing");
	}

    public RequiredTagMissingException(Tag tag,String detailedMessage)
    {
        // Same as above, with " - " and the detail appended to the text.
        super(SessionRejectException.REQUIRED_TAG_MISSING, tag, "Required Tag("+tag+") Missing - "+detailedMessage);
    }

	private static final long serialVersionUID = -380997335676655394L;

}
