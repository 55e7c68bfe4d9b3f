/*
 * Reject with code 2 for a tag not allowed in a message type; the text names only the type, while
 * the tag is passed separately.
 */
package com.ralderen.ulfix;

public class NotDefinedTagForMessageTypeException extends SessionRejectException
{

    private static final long serialVersionUID = -1639136712379450436L;

    /**
     * @param tag Tag
     * @param msgType Message type
     */
    public NotDefinedTagForMessageTypeException(Tag tag, String msgType) {
        super(2, tag, "Tag not defined for message type : " + msgType);
    }
}
