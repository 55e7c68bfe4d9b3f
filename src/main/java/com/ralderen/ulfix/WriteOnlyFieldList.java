/*
 * Builds fields straight into encoded bytes in a ByteBuffer. Each typed add writes the tag, '=',
 * the value and the 0x01 delimiter, and the boxed and Object overloads unwrap to the primitive
 * ones after a null check. Only the bytes and the millisecond flag are kept, so fields cannot be
 * read back or replaced once added. encode copies the bytes out without moving the write position,
 * and clear empties the buffer.
 */
package com.ralderen.ulfix;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import java.util.Iterator;

public class WriteOnlyFieldList implements WritableFieldList {

	private static final long serialVersionUID = 7034121325088048040L;

	private boolean useMs = false;
	private ByteBuffer buffer;

	/**
	 * The SOH byte that ends every field, e.g. tag=value followed by 0x01.
	 */
	private static final byte DELIMITER = 0x01;

	public WriteOnlyFieldList() {
		this(false);
	}

	public WriteOnlyFieldList(boolean useMs) {
		buffer = new ByteBuffer(512);
		this.useMs = useMs;
	}

	public boolean useMillis() {
		return useMs;
	}

	private void writeTag(Tag tag) {
		buffer.put(tag.getValue());
		buffer.put('=');
	}

	public void add(ReadableFieldList fieldList) {
		for (Iterator iterator = fieldList.iterator(); iterator.hasNext();) {
			Field field = (Field) iterator.next();
			add(field);
		}
	}

	/**
	 * copy uses this to append another list's encoded bytes as they stand.
	 */
	public void add(WriteOnlyFieldList buf) {
		buffer.put(buf.buffer);
	}

	/**
	 * The field encodes itself into the buffer, so its byte format is set by Field rather than by
	 * the add overloads here.
	 */
	public void add(Field field) {
		field.encode(buffer);
	}

	public void add(Tag tag, boolean value) {
		// Booleans are written as the single character Y or N.
		add(tag, value ? 'Y':'N');
	}

	public void add(Tag tag, Boolean value) {
		// A null value writes nothing, not even the tag, and every boxed and object overload
		// follows this rule.
		if (value != null) {
			add(tag, value.booleanValue());
		}
	}

	public void add(Tag tag, byte[] value) {
		if (value != null) {
			writeTag(tag);
			buffer.put(value, 0, value.length);
			buffer.put(DELIMITER);
		}
	}

	public void add(Tag tag, char value) {
		writeTag(tag);
		buffer.put(value);
		buffer.put(DELIMITER);
	}

	public void add(Tag tag, Character value) {
		if (value != null) {
			add(tag, value.charValue());
		}
	}

	public void add(Tag tag, double value) {
		writeTag(tag);
		buffer.put(value);
		buffer.put(DELIMITER);
	}

	public void add(Tag tag, Double value) {
		if (value != null) {
			add(tag, value.doubleValue());
		}
	}

	public void add(Tag tag, int value) {
		writeTag(tag);
		buffer.put(value);
		buffer.put(DELIMITER);
	}

	public void add(Tag tag, Integer value) {
		if (value != null) {
			add(tag, value.intValue());
		}
	}

	public void add(Tag tag, long value) {
		writeTag(tag);
		buffer.put(value);
		buffer.put(DELIMITER);
	}

	public void add(Tag tag, Long value) {
		if (value != null) {
			add(tag, value.longValue());
		}
	}

	public void add(Tag tag, String value) {
		if (value != null) {
			writeTag(tag);
			buffer.put(value);
			buffer.put(DELIMITER);
		}
	}

	public void add(Tag tag, Tag value) {
		if (value != null) {
			add(tag, value.getValue());
		}
	}

	public void add(Tag tag, UTCDate value) {
		if (value != null) {
			add(tag, value.toString());
		}
	}

	public void add(Tag tag, UTCTime value) {
		if (value != null) {
			// Only UTCTime honours useMs; UTCDate and UTCTimeOnly always use toString.
			if (useMs) {
				add(tag, value.toStringMillis());
			}
			else {
				add(tag, value.toString());
			}
		}
	}

	public void add(Tag tag, UTCTimeOnly value) {
		if (value != null) {
			add(tag, value.toString());
		}
	}

	/**
	 * Dispatches on the runtime type; null, byte arrays and any type not listed are silently
	 * dropped.
	 */
	public void add(Tag tag, Object value) {

		if (value instanceof Boolean) {
			add(tag, (Boolean)value);
		}
		else if (value instanceof Character) {
			add(tag, (Character)value);
		}
		else if (value instanceof Double) {
			add(tag, (Double)value);
		}
		else if (value instanceof Integer) {
			add(tag, (Integer)value);
		}
		else if (value instanceof Long) {
			add(tag, (Long)value);
		}
		else if (value instanceof String) {
			add(tag, (String)value);
		}
		else if (value instanceof Tag) {
			add(tag, (Tag)value);
		}
		else if (value instanceof UTCDate) {
			add(tag, (UTCDate)value);
		}
		else if (value instanceof UTCTime) {
			add(tag, (UTCTime)value);
		}
		else if (value instanceof UTCTimeOnly) {
			add(tag, (UTCTimeOnly)value);
		}
	}

	public int length() {
		return buffer.length();
	}

	/**
	 * The position is saved and restored around the rewind, so later adds keep appending after the
	 * existing bytes. For example, 20 bytes copied at offset 5 fill indexes 5 to 24 and return 25.
	 */
	public int encode(byte[] data, int offset) {
		int dataLength = buffer.length();
		int bufferPosition = buffer.position();
		buffer.rewind();
		buffer.get(data, offset, dataLength);
		buffer.position(bufferPosition);

		return offset + dataLength;
	}

	/**
	 * Same copy as the offset form, into a new array sized exactly length().
	 */
	public byte[] encode() {
		int dataLength = buffer.length();
		int bufferPosition = buffer.position();
		byte[] data = new byte[dataLength];
		buffer.rewind();
		buffer.get(data, 0, dataLength);
		buffer.position(bufferPosition);
		return data;
	}

	public void clear() {
		buffer.clear();
	}
	
	/**
	 * Going through copy gives the clone its own buffer, whereas Object.clone would share the
	 * buffer reference between both lists.
	 */
	protected Object clone() {
		return copy();
	}
	
	public WriteOnlyFieldList copy() {
		// The copy keeps this list's millisecond setting, then takes its bytes through
		// add(WriteOnlyFieldList).
		WriteOnlyFieldList cloned = new WriteOnlyFieldList(this.useMs);
		cloned.add(this);
		return cloned;
	}

	public String toString() {
		// Decodes with the platform default charset, and the 0x01 delimiters stay in the text.
		return new String(encode());
	}

}
