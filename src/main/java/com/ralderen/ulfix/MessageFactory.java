/*
 * Builds messages configured from one shared MessageParameters object. newMessage copies the sort,
 * millisecond, body-length-format and PossDupFlag settings into each Message as it is created.
 * Later reassignment of those parameter fields therefore does not reach a Message already built.
 */
package com.ralderen.ulfix;

public class MessageFactory
{
    public final MessageParameters messageParameters;
    
    public MessageFactory() {
        this(new MessageParameters());
    }
    
    public MessageFactory(MessageParameters messageParameters) {
        this.messageParameters = messageParameters;
    }
    
    public Message newMessage() {
        return newMessage("");
    }

    /**
     * Settings are applied after construction, so the type set by the constructor is kept while
     * the lists are reconfigured.
     */
    public Message newMessage(String msgType) {
        Message message = new Message(msgType);
        message.sortHeaderAndTrailerTags(this.messageParameters.sortHeaderAndTrailerTags);
        message.applyMillis(this.messageParameters.useMillis);
        message.setBodyLengthFormat(this.messageParameters.bodyLengthFormat);
        message.definePossDupFlag(this.messageParameters.alwaysDefinePossDupFlag);
        return message;
    }

    public IncomingMessage newIncomingMessage() {
        return this.newMessage();
    }

    public OutgoingMessage newOutgoingMessage() {
        return newOutgoingMessage("");
    }

    /**
     * Only sorted output goes through Message; otherwise an OutgoingMessageImpl is built from the
     * same parameters object.
     */
    public OutgoingMessage newOutgoingMessage(String msgType) {
        if (this.messageParameters.sortHeaderAndTrailerTags) {
            return this.newMessage(msgType);
        }

        // An empty type selects the constructor without a type, which is how newOutgoingMessage()
        // reaches this path.
        if ("".equals(msgType)) {
            return new OutgoingMessageImpl(this.messageParameters);
        }
        else {
            return new OutgoingMessageImpl(msgType, this.messageParameters);
        }
    }
}
