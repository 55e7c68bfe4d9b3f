package com.ralderen.ulfix;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Simple field (key/value pair) in a message
 */
public final class Field implements Serializable {
    private static final long serialVersionUID = 1516662626769772520L;

    /** The field separator in FIX binary format */
    public static final byte SOH = (byte)0x01;

    public static enum FieldType {
        BYTE_ARRAY, UTC_TIME, UTC_TIME_MILLIS
    }

    /**
     * DecimalFormat is not thread-safe, so each thread gets its own. Locale.US keeps '.' as the
     * decimal separator. The pattern has no grouping and keeps up to 15 fraction digits, so 2.0
     * gives "2" and 1.5 gives "1.5".
     */
    protected static final ThreadLocal doubleFormatter = new ThreadLocal() {
            @Override
            protected DecimalFormat initialValue() {
                return new DecimalFormat("0.###############", new DecimalFormatSymbols(Locale.US));
            }
        };

    protected Tag keyTag = null;

    protected FieldType type = FieldType.BYTE_ARRAY;

    /**
     * Value of the field, if retrieved from a byte buffer
     */
    protected ByteBuffer fieldValue1 = null;

    /**
     * Value of the field, when retrieved from a byte array
     */
    protected byte[] fieldValue2 = null;

    /**
     * Length of value in byte buffer or array
     */
    protected int valueLength = 0;

    /**
     * The offset in the byte array or buffer where the value starts
     */
    protected int beginOffset = -1;

    /**
     * This is used to store the UTC time value when it's constructed from a UTCTime object.
     */
    protected UTCTime utcTimeValue = null;

    /**
     * Default constructor
     */
    public Field() {
    }

    /**
     * Constructs the Field with the specified tag and boolean value.
     *
     * @param tag      its protocol tag
     * @param value    its boolean value
     */
    public Field(Tag tag, boolean value) {
        // A boolean is encoded as 'Y' or 'N'.
        this(tag, value?'Y':'N');
    }

    /**
     * Constructs the Field with the specified tag and byte array value.
     *
     * @param tag        its protocol tag
     * @param value      its byte array value
     */
    public Field(Tag tag, byte[] value) {
        keyTag = tag;
        // The array is kept by reference, not copied. A null array throws when its length is read.
        this.fieldValue2 = value;
        this.beginOffset = 0;
        this.valueLength = fieldValue2.length;
    }

    /**
     * Constructs the Field with the specified tag and char value.
     *
     * @param tag        its protocol tag
     * @param value      its char value
     */
    public Field(Tag tag, char value) {
        // Only the low 8 bits of the char are kept.
        this(tag, new byte[]{(byte)value});
    }

    /**
     * Constructs the Field with the specified tag and double value.
     *
     * @param tag        its protocol tag
     * @param value      its double value
     */
    public Field(Tag tag, double value) {
        this(tag, ((DecimalFormat)doubleFormatter.get()).format(value));
    }

    /**
     * Constructs the Field with the specified tag and int value.
     *
     * @param tag        its protocol tag
     * @param value      its int value
     */
    public Field(Tag tag, int value) {
        this(tag, Integer.toString(value));
    }

    /**
     * Constructs the Field with the specified tag and long value.
     *
     * @param tag        its protocol tag
     * @param value      its long value
     */
    public Field(Tag tag, long value) {
        this(tag, Long.toString(value));
    }

    /**
     * Constructs the Field with the specified tag and String value.
     *
     * @param tag        its protocol tag
     * @param value      its String value
     */
    public Field(Tag tag, String value) {
        this(tag, Tools.getBytes(value));
    }

    /**
     * Constructs the Field with the specified tag and tag value.
     *
     * @param tag        its protocol tag
     * @param valueTag   its value tag
     */
    public Field(Tag tag, Tag valueTag) {
        this(tag, valueTag.encodedValue);
    }

    /**
     * Constructs the Field with the specified tag and UTC date value.
     *
     * @param tag        its protocol tag
     * @param value      its UTC date value
     */
    public Field(Tag tag, UTCDate value) {
        this(tag, value.toString());
    }

    /**
     * Constructs the Field with the specified tag and UTC timestamp value.
     *
     * @param tag        its protocol tag
     * @param value      its UTC timestamp value
     */
    public Field(Tag tag, UTCTime value) {
        this(tag, value.toString());
        type = FieldType.UTC_TIME;
        // The UTCTime is kept so applyMillis can re-render the value with or without milliseconds.
        this.utcTimeValue = value;
    }

    /**
     * Constructs the Field with the specified tag and UTC time-only value.
     *
     * @param tag        its protocol tag
     * @param value      its UTC time-only value
     */
    public Field(Tag tag, UTCTimeOnly value) {
        this(tag, value.toString());
    }

    /**
     * Gets the tag part of this field.
     *
     * @return the tag of this field
     */
    public Tag getTag() {
        return keyTag;
    }

    /**
     * Gets the value part of this field.
     *
     * @return a byte array containing the value of the field
     */
    public byte[] getValue() {
        if (fieldValue2 != null) {
            // A value that is a slice of a larger array, for example after decode, is copied once
            // into an exact-size array and kept. Later calls then return that array without
            // copying again.
            if ((beginOffset != 0) || (valueLength != fieldValue2.length)) {
                byte[] buf = new byte[valueLength];
                System.arraycopy(fieldValue2, beginOffset, buf, 0, valueLength);
                fieldValue2 = buf;
                beginOffset = 0;
            }
            return fieldValue2;
        } else if (fieldValue1 != null) {
            // The buffer path copies on every call and restores the buffer position, so reading a
            // field does not disturb a caller walking the same buffer.
            byte[] buf = new byte[valueLength];
            int backup = fieldValue1.position();
            fieldValue1.position(beginOffset);
            fieldValue1.get(buf);
            fieldValue1.position(backup);
            return buf;
        }
        // no value set
        return new byte[]{};
    }

    /**
     * Returns the length of the value
     *
     * @return the length of the value in the FIX message
     */
    public int getValueLength() {
        return valueLength;
    }

    /**
     * Gets the value part of this field, as a String
     *
     * @return the String value of the field
     */
    public String getString() {
        String tmp = null;
        if (fieldValue2 != null) {
            tmp = Tools.getString(fieldValue2, beginOffset, valueLength);
        } else if (fieldValue1 != null) {
            // The buffer position is restored after reading so other readers of the buffer are
            // unaffected.
            int backup = fieldValue1.position();
            fieldValue1.position(beginOffset);
            tmp = fieldValue1.getString(valueLength);
            fieldValue1.position(backup);
        } else {
            tmp = "";
        }
        return tmp;
    }

    /**
     * Gets the value part of this field, as an integer
     *
     * @return the int value of the field
     * @throws IncorrectDataFormatException if the value is not castable to an int
     */
    public int getInt() {
        // Any failure while parsing, including NumberFormatException or an index outside the
        // array, ends in the IncorrectDataFormatException below. So does a field with no value at
        // all.
        try {
            if (fieldValue2 != null) {
                int tmp = 0;
                byte c;
                int i = 0;
                boolean negative = false;
                int startPos = beginOffset;
                // endPos is the index of the last digit, inclusive. The last digit is handled
                // apart from the loop so the overflow check can run before it is added.
                int endPos = beginOffset + valueLength - 1;

                // A '-' is taken as a sign only when more digits follow, so a lone "-" fails as a
                // non-digit.
                if (startPos < endPos && fieldValue2[startPos] == '-') {
                    negative = true;
                    startPos++;
                }

                // Leading zeros are skipped but the last digit is always kept, so "000" and "-0"
                // reach the single-digit branch and digit counting ignores padding.
                while (startPos < endPos && fieldValue2[startPos] == '0')
                    startPos++;

                if (startPos == endPos) {
                    c = fieldValue2[startPos];

                    if (c >= '0' && c <= '9')
                        return negative ? -(c - '0') : c - '0';

                    throw new NumberFormatException();
                }

                int nd = (endPos - startPos + 1);

                if (nd > 10)
                    throw new NumberFormatException();

                while (startPos < endPos) {
                    c = fieldValue2[startPos];

                    if (c < '0' || c > '9')
                        throw new NumberFormatException();

                    tmp = tmp * 10 + (c - (int) '0');
                    startPos++;
                }

                // With ten digits the first nine, held in tmp, must not exceed Integer.MAX_VALUE /
                // 10 (214748364), and when equal the last digit must be at most 7, or 8 when
                // negative, so the result fits in an int. For example, "2147483639" passes with
                // tmp 214748363.
                if (nd == 10 && (tmp > (Integer.MAX_VALUE / 10)
                        || (tmp == (Integer.MAX_VALUE / 10) && fieldValue2[startPos] - '0' > (negative ? 8 : 7))))
                    throw new NumberFormatException();

                c = fieldValue2[startPos];

                if (c < '0' || c > '9')
                    throw new NumberFormatException();

                i = (tmp * 10) + (c - '0');

                if (negative)
                    i = -i;

                return i;
            } else if (fieldValue1 != null) {
                int backup = fieldValue1.position();
                fieldValue1.position(beginOffset);
                int res = fieldValue1.getInt(valueLength);
                fieldValue1.position(backup);
                return res;
            }
        } catch (Exception e) {
            // Exception is thrown at the end of this method
        }
        throw new IncorrectDataFormatException(keyTag, "int");
    }

    /**
     * Gets the value part of this field, as a long
     *
     * @return the long value of the field
     * @throws IncorrectDataFormatException if the value is not castable to an long
     */
    public long getLong() {
        try {
            if (fieldValue2 != null) {
                long tmp = 0;
                byte c;
                int i = 0;
                boolean negative = false;
                int startPos = beginOffset;
                int endPos = beginOffset + valueLength - 1;

                if (startPos < endPos && fieldValue2[startPos] == '-') {
                    negative = true;
                    startPos++;
                }

                while (startPos < endPos && fieldValue2[startPos] == '0')
                    startPos++;

                if (startPos == endPos) {
                    c = fieldValue2[startPos];

                    if (c >= '0' && c <= '9')
                        return negative ? -(c - '0') : c - '0';

                    throw new NumberFormatException();
                }

                int nd = (endPos - startPos + 1);

                if (nd > 19)
                    throw new NumberFormatException();

                while (startPos < endPos) {
                    c = fieldValue2[startPos];

                    if (c < '0' || c > '9')
                        throw new NumberFormatException();

                    tmp = tmp * 10 + (c - (int) '0');
                    startPos++;
                }

                // With nineteen digits the first eighteen must stay below Long.MAX_VALUE / 10, so
                // the final multiply and add cannot overflow a long.
                if (nd == 19 && tmp >= (Long.MAX_VALUE / 10))
                    throw new NumberFormatException();

                c = fieldValue2[startPos];

                if (c < '0' || c > '9')
                    throw new NumberFormatException();

                long l = (tmp * 10) + (c - '0');

                if (negative)
                    l = -l;

                return l;
            } else if (fieldValue1 != null) {
                int backup = fieldValue1.position();
                fieldValue1.position(beginOffset);
                long res = fieldValue1.getLong(valueLength);
                fieldValue1.position(backup);
                return res;
            }
        } catch (Exception e) {
            // Exception is thrown at the end of this method
        }
        throw new IncorrectDataFormatException(keyTag, "long");
    }

    /**
     * Gets the value part of this field, as a double
     *
     * @return the double value of the field
     * @throws IncorrectDataFormatException if the value is not castable to a double
     */
    public double getDouble() {
        try {
            if (fieldValue2 != null) {
                // float parsing inline
                double d = 0;
                // div stays 0 until a '.' is seen, then is multiplied by 10 for each fraction
                // digit. For example, "12.34" gives d = 1234 and div = 100, so the result is
                // 12.34. A second '.' fails the digit check.
                long div = 0;
                byte c;
                boolean negative = false;
                int startPos = beginOffset;
                // Here endPos is exclusive, unlike in getInt and getLong. An empty value skips the
                // loop and returns 0.
                int endPos = beginOffset + valueLength;

                if (startPos < endPos && fieldValue2[startPos] == '-') {
                    negative = true;
                    startPos++;
                }

                while (startPos < endPos) {
                    c = fieldValue2[startPos];

                    if (c == '.' && div == 0) {
                        div = 1;

                        startPos++;
                        continue;
                    }

                    if (c < '0' || c > '9')
                        throw new NumberFormatException("Illegal character: " + (char) c);

                    d = (d * 10) + (c - (int) '0');

                    if (div > 0)
                        div *= 10;

                    startPos++;
                }

                if (div > 0)
                    d /= div;

                if (negative)
                    d = -d;

                return d;
            } else if (fieldValue1 != null) {
                int backup = fieldValue1.position();
                fieldValue1.position(beginOffset);
                double res = fieldValue1.getDouble(valueLength);
                fieldValue1.position(backup);
                return res;
            }
        } catch (Exception e) {
            // Exception is thrown at the end of this method
        }
        throw new IncorrectDataFormatException(keyTag, "float");
    }

    /**
     * Gets the value part of this field, as a char
     *
     * @return the char value of the field
     * @throws IncorrectDataFormatException if the value has more than 1 character
     */
    public char getChar() {
        // Exactly one byte is required, so an empty value is rejected too.
        if (valueLength != 1)
            throw new IncorrectDataFormatException(keyTag, "char");
        if (fieldValue2 != null) {
            return (char)fieldValue2[beginOffset];
        } else if (fieldValue1 != null) {
            int backup = fieldValue1.position();
            fieldValue1.position(beginOffset);
            char c = (char)fieldValue1.get();
            fieldValue1.position(backup);
            return c;
        } else
            throw new IncorrectDataFormatException(keyTag, "char");
    }

    /**
     * Gets the value part of this field, as a boolean
     *
     * @return the boolean value of the field
     * @throws IncorrectDataFormatException if the value can not be converted to Boolean
     */
    public boolean getBool() {
        char c;
        try {
            c = getChar();
        } catch (SessionRejectException sre) {
            c = 'N';
        }
        if (c != 'Y' && c != 'N')
            throw new IncorrectDataFormatException(keyTag, "boolean");
        return c=='Y'?true:false;
    }

    /**
     * Enables or disables serialization of UTC timestamps in milliseconds
     */
    public void applyMillis(boolean millisEnabled) {
        // Only fields built from a UTCTime change here. The bytes are regenerated from
        // utcTimeValue, and calling again with the same flag does nothing.
        if (millisEnabled && type == FieldType.UTC_TIME) {
            type = FieldType.UTC_TIME_MILLIS;
            fieldValue2 = Tools.getBytes(utcTimeValue.toStringMillis());
            beginOffset = 0;
            valueLength = fieldValue2.length;
        } else if (!millisEnabled && type == FieldType.UTC_TIME_MILLIS) {
            type = FieldType.UTC_TIME;
            fieldValue2 = Tools.getBytes(utcTimeValue.toString());
            beginOffset = 0;
            valueLength = fieldValue2.length;
        }
    }
    
    /**
     * @return the total length of this field, which is the sum of :
     * <ul>
     * <li> the size of the encoded tag,</li>
     * <li> the length of the value,</li>
     * <li> 1 :for the '=' character separating the tag from the value</li>
     * <li> 1 :for the SOH separator character</li>
     * </ul>
     */
    public int length() {
        // For tag "35" and value "D" this gives 2 + 1 + 2 = 5 bytes.
        return keyTag.encodedValue.length + valueLength + 2;
    }

    /**
     * Encode this field
     * @param dest, the byte array where the field must be encoded (presumed large enough !)
     * @param offset, the offset in the byte array where to start writing the field
     * @return the offset in the byte array just after the encoded field
     */
    public int encode(byte[] dest, int offset) {
        // dest must hold length() bytes from offset. The returned offset points just past the SOH,
        // ready for the next field.
        int base = offset;
        int len = keyTag.encodedValue.length;
        System.arraycopy(keyTag.encodedValue, 0, dest, base, len);
        base += len;
        dest[base++] = (byte)'=';
        if (fieldValue2 != null) {
            System.arraycopy(fieldValue2, beginOffset, dest, base, valueLength);
        } else if (fieldValue1 != null) {
            // TODO : optimise if possible !
            int backup = fieldValue1.position();
            fieldValue1.position(beginOffset);
            fieldValue1.get(dest, base, valueLength);
            fieldValue1.position(backup);
        }
        base += valueLength;
        dest[base++] = Field.SOH;
        return base;
    }

    public int encode(ByteBuffer dest) {
        int posBefore = dest.position();
        dest.put(keyTag.encodedValue, 0, keyTag.encodedValue.length);
        dest.put('=');
        if (fieldValue2 != null) {
            dest.put(fieldValue2, beginOffset, valueLength);
        } else if (fieldValue1 != null) {
            // This reads the backing array directly at start + beginOffset, so fieldValue1's
            // position is not moved.
            dest.put(fieldValue1.array, fieldValue1.start+beginOffset, valueLength);
        }
        dest.put(Field.SOH);
        // The bytes written always equal length().
        return dest.position() - posBefore;
    }

    /** decode a field from the byte array
     * @return the number of bytes read, or 0 if the end could not be detected
     */
    public int decode(byte[] b, int offset, int endPos) {
        int endTag = 0;
        for (int i = offset ; i < endPos ; ++i) {
            // Only the first '=' ends the tag, so later '=' bytes belong to the value. For
            // "35=D<SOH>" at offset 0, endTag is 2, the value is 1 byte at 3, and 5 is returned.
            if (endTag == 0 && b[i] == '=') {
                endTag = i;
            } else if (b[i] == Field.SOH) {
                // try to extract the tagid as a number
                int tagNo = 0;
                for (int j = offset; j < endTag; ++j) {
                    byte a = b[j];
                    // A tag with any non-digit byte is reported as tag 0.
                    if (a < '0' || a > '9') {
                        // not a numeric field number
                        tagNo = 0;
                        break;
                    }
                    tagNo = tagNo*10 + (a - '0');
                }
                keyTag = Tag.valueOf(tagNo);
                // The value is not copied: the field keeps a reference into b, so b must not be
                // overwritten while this field is in use.
                fieldValue2 = b;
                beginOffset = endTag+1;
                valueLength = i-beginOffset;
                int len = i-offset+1;
                return len;
            }
        }
        return 0;
    }

    /** decode a field from the byte buffer
     * @return the number of bytes read, or 0 if the end could not be detected
     */
    public int decode(ByteBuffer b) {
        int length = b.remaining();

        int endTag = 0;
        int currentTag = 0;
        boolean tagOutOfBound = false;
        int posBeginning = b.position();
        while (endTag == 0 && --length >= 0) {
            byte a = b.get();
            if (a == '=') {
                // endTag holds the buffer position just after '=', which is the start of the
                // value.
                endTag = b.position();
                continue;
            } else if (a >= 48 && a <= 57) {
                if (!tagOutOfBound)
                    currentTag = currentTag * 10 + (a - 48);
                continue;
            }
            tagOutOfBound = true;
        }
        // a non-numeric tag is reported as tag 0
        if (tagOutOfBound) currentTag = 0;
        keyTag = Tag.valueOf(currentTag);
        while (--length >= 0) {
            byte a = b.get();
            if (a == Field.SOH) {
                fieldValue1 = b;
                beginOffset = endTag;
                // The trailing SOH is excluded from the value length.
                valueLength = b.position()-endTag-1;
                return b.position() - posBeginning;
            }
        }
        // When no SOH is found, the buffer position is left past all bytes read, so the caller
        // must reset it before retrying with more data.
        return 0;
    }
}
