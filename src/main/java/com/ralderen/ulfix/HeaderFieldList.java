/*
 * Keeps BeginString, BodyLength and MsgType outside the inherited field storage and serves them
 * from dedicated members; every other tag goes to FieldList. add, getField, getFieldOptional and
 * exist intercept those three tags at order 0. Because the inherited typed getters route through
 * these methods, they see the three values too. The inherited encode and length work only on the
 * inherited sequence, so the three values are never part of the encoded bytes. toString writes
 * them in front, and copy transfers them by hand.
 */
package com.ralderen.ulfix;

import java.util.Comparator;

/**
 * Implementation of a FIX Message Header
 *
 */
public class HeaderFieldList extends FieldList implements WritableHeaderFieldList
{

    private static final long serialVersionUID = -4681704472391524364L;

    /**
     * An empty string means there is no message type; getField, getFieldOptional and exist all
     * test for "".
     */
    private String            msgType          = "";
    private Field             bodyLength       = null;
    private Field             beginString      = null;

    /**
     * Construct a new instance of HeaderFieldList with no field.
     *
     */

    public HeaderFieldList()
    {
        super();
    }

    public HeaderFieldList( Comparator<Field> comp )
    {
        super(comp);
    }

    /**
     * A later field with one of the three tags replaces the earlier value instead of adding
     * another occurrence. For MsgType only the string is kept.
     */
    public void add( Field f )
    {
        if (Tag.MSGTYPE.equals(f.getTag()))
        {
            this.msgType = f.getString();
        }
        else if (Tag.BODYLENGTH.equals(f.getTag()))
        {
            this.bodyLength = f;
        }
        else if (Tag.BEGINSTRING.equals(f.getTag()))
        {
            this.beginString = f;
        }
        else
        {
            super.add(f);
        }
    }

    /**
     * Only order 0 of the three special tags is intercepted. A higher order falls through to the
     * inherited lookup, where these tags are never stored, so it reports them missing. MsgType is
     * rebuilt as a new Field on each call.
     */
    public Field getField( Tag t, int order )
    {
        if (order == 0 && Tag.MSGTYPE.equals(t))
        {
            if ("".equals(msgType))
            {
                throw new RequiredTagMissingException(t);
            }
            return new Field(t, this.msgType);
        }
        else if (order == 0 && Tag.BODYLENGTH.equals(t))
        {
            if (this.bodyLength == null)
            {
                throw new RequiredTagMissingException(t);
            }
            return this.bodyLength;
        }
        else if (order == 0 && Tag.BEGINSTRING.equals(t))
        {
            if (this.beginString == null)
            {
                throw new RequiredTagMissingException(t);
            }
            return this.beginString;
        }
        else
        {
            return super.getField(t, order);
        }
    }

    public Field getFieldOptional( Tag t, int order ) 
    {
        if (order == 0 && Tag.MSGTYPE.equals(t))
        {
            if ("".equals(msgType))
            {
                return null;
            }
            return new Field(t, this.msgType);
        }
        else if (order == 0 && Tag.BODYLENGTH.equals(t))
        {
            if (this.bodyLength == null)
            {
                return null;
            }
            return this.bodyLength;
        }
        else if (order == 0 && Tag.BEGINSTRING.equals(t))
        {
            if (this.beginString == null)
            {
                return null;
            }
            return this.beginString;
        }
        else
        {
            return super.getFieldOptional(t, order);
        }
    }

    public boolean exist( Tag tag, int order )
    {
        if (order == 0 && Tag.MSGTYPE.equals(tag))
        {
            if ("".equals(msgType))
            {
                return false;
            }
            return true;
        }
        else if (order == 0 && Tag.BODYLENGTH.equals(tag))
        {
            if (this.bodyLength == null)
            {
                return false;
            }
            return true;
        }
        else if (order == 0 && Tag.BEGINSTRING.equals(tag))
        {
            if (this.beginString == null)
            {
                return false;
            }
            return true;
        }
        else
        {
            return super.exist(tag, order);
        }
    }

    public String getMsgType()
    {
        return msgType;
    }

    /**
     * Sets the value directly without going through add; passing "" makes the message type count
     * as absent.
     */
    public void setMsgType( String v )
    {
        this.msgType = v;
    }

    /**
     * Goes through getBool, so a missing flag reads as FALSE, not null.
     */
    public Boolean getPossDupFlag()
    {
        return getBoolean(Tag.POSSDUPFLAG);
    }

    /**
     * Adds another occurrence instead of replacing the existing one, and null adds nothing.
     */
    public void setPossDupFlag( Boolean v )
    {
        add(Tag.POSSDUPFLAG, v);
    }

    /**
     * Throws RequiredTagMissingException when the sequence number is absent; getXmlData behaves
     * the same way.
     */
    public Integer getMsgSeqNum()
    {
        return getInteger(Tag.MSGSEQNUM);
    }

    public void setMsgSeqNum( Integer v )
    {
        add(Tag.MSGSEQNUM, v);
    }

    public String getXmlData()
    {
        return getString(Tag.XMLDATA);
    }

    public void setXmlData( String v )
    {
        add(Tag.XMLDATA, v);
    }

    /**
     * Resets the three dedicated members as well, since super.clear only empties the inherited
     * storage.
     */
    public void clear()
    {
        super.clear();
        this.msgType = "";
        bodyLength = null;
        beginString = null;
    }

    /**
     * The encode/decode round trip carries only the ordinary fields, so the three header values
     * are assigned afterwards. The BodyLength and BeginString Field objects are shared with this
     * instance, not duplicated.
     */
    public HeaderFieldList copy()
    {
        HeaderFieldList retval = HeaderFieldList.decode(this.encode());
        retval.applyMillis(this.useMillis());
        retval.msgType = this.msgType;
        retval.bodyLength = this.bodyLength;
        retval.beginString = this.beginString;
        return retval;
    }

    /**
     * Hides FieldList.decode so that decoded fields go through this class's add, which sends the
     * three header tags to their dedicated members. As in FieldList, a zero-length decode result
     * stops the loop.
     */
    public static HeaderFieldList decode( byte[] src )
    {
        HeaderFieldList retval = new HeaderFieldList();
        int offset = 0;
        while (offset < src.length)
        {
            Field f = new Field();
            int decoded = f.decode(src, offset, src.length);
            if (decoded == 0)
            {
                break;
            }
            retval.add(f);
            offset += decoded;
        }
        return retval;
    }

    public String toString()
    {
        StringBuilder retval = new StringBuilder();
        if (beginString != null)
        {
            retval.append(Tag.BEGINSTRING.value).append("=").append(beginString.getString()).append('\01');
        }
        if (bodyLength != null)
        {
            retval.append(Tag.BODYLENGTH.value).append("=").append(bodyLength.getString()).append('\01');
        }
        // MsgType is always written, even when empty, while the other two appear only when set.
        // '\01' is the FIX SOH delimiter, and super.toString appends the encoding of the remaining
        // fields.
        retval.append(Tag.MSGTYPE.value).append("=").append(msgType).append('\01');
        retval.append(super.toString());
        return retval.toString();
    }
}
