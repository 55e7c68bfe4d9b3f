package com.ralderen.ulfix;

import java.util.HashMap;
import java.util.Map;

public class WriteOnlyHeaderFieldList extends WriteOnlyFieldList implements WritableHeaderFieldList {

	private static final long serialVersionUID = -8348147451419742846L;

	private String msgType = "";
	private Map fields;

    public WriteOnlyHeaderFieldList() {
    	super();
    	fields = new HashMap();
    }

    public WriteOnlyHeaderFieldList(boolean useMs) {
    	super(useMs);
    	fields = new HashMap();
    }

    public void add(Tag tag, String value) {
        if (value == null) {
            return;
        }
        if (Tag.MSGTYPE.equals(tag)) {
            msgType = value;
        } else {
			add(new Field(tag, value));
        }
    }

    public void add(Tag tag, char value) {
		add(new Field(tag, value));
    }

    public void add(Tag tag, int value) {
		add(new Field(tag, value));
    }

    public void add(Tag tag, long value) {
		add(new Field(tag, value));
    }

    public void add(Tag tag, double value) {
		add(new Field(tag, value));
    }

    public void add(Tag tag, byte[] value) {
        if (value == null) {
            return;
        }
		add(new Field(tag, value));
    }
	
	public void add(Field field) {

		if (Tag.MSGTYPE.equals(field.getTag())) {
            msgType = field.getString();
		}
		else {
			fields.put(field.getTag(), field);
			super.add(field);
		}
	}

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Boolean getPossDupFlag() {
		Field field = (Field) fields.get(Tag.POSSDUPFLAG);
		return field == null ? null : field.getBool();
	}

    public void setPossDupFlag(Boolean possDupFlag) {
		add(Tag.POSSDUPFLAG, possDupFlag);
	}

    public Integer getMsgSeqNum() {
        Field field = (Field) fields.get(Tag.MSGSEQNUM);
		return field == null ? null : field.getInt();
	}

    public void setMsgSeqNum(Integer msgSeqNum) {
		add(Tag.MSGSEQNUM, msgSeqNum);
	}

    public String getXmlData() {
        Field field = (Field) fields.get(Tag.XMLDATA);
		return field == null ? null : field.getString();
    }

    public void setXmlData(String xmlData) {
		add(Tag.XMLDATA, xmlData);
    }

	public void clear() {
		super.clear();
		msgType = "";
		fields.clear();
	}
	
	public WriteOnlyHeaderFieldList copy() {
		WriteOnlyHeaderFieldList cloned = new WriteOnlyHeaderFieldList(useMillis());
		cloned.add(this);
		cloned.msgType = msgType;
		cloned.fields.putAll(fields);
		return cloned;
	}
	
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (fields.containsKey(Tag.BEGINSTRING)) {
			builder.append(Tag.BEGINSTRING.value).append("=").append(((Field) fields.get(Tag.BEGINSTRING)).getString()).append('\u0001');
		}
		if (fields.containsKey(Tag.BODYLENGTH)) {
			builder.append(Tag.BODYLENGTH.value).append("=").append(((Field) fields.get(Tag.BODYLENGTH)).getString()).append('\u0001');
		}
		builder.append(Tag.MSGTYPE.value).append("=").append(msgType).append('\u0001');
		builder.append(super.toString());
		return builder.toString();
	}

}
