package com.ralderen.ulfix;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Represents a ReadableFieldList
 */
public interface ReadableFieldList extends Serializable, Cloneable
{
        /**
         * Add a field to the field list.
         */
        public void add(Field newField);

        /**
         * Gets a value indicating if a certain field is in the list
         * @param inTag
         * @return true if the given Tag exists in the ReadableFieldList, otherwise false.
         */
        public boolean exist(Tag inTag);

        /**
         * Returns the given field if the the requested Field is required
         * @param inTag
         * @return the requested field
         * @throws RequiredTagMissingException
         */
        public Field getField(Tag inTag);

        /**
         * Returns the given field if the the requested Field is optional
         * @param inTag
         * @return the requested field, or null if the requested field doesn't exist
         */
        public Field getFieldOptional(Tag inTag);

        /**
         * Returns the given field if the the requested Field is conditionally required
         * @param inTag
         * @return the requested field
         */
        public Field getFieldConditional(Tag inTag);

        /**
         * Returns the value of the given field if the field is required
         * @param inTag
         * @return the value of the given field
         * @throws RequiredTagMissingException
         */
        public byte[] get(Tag inTag);

        /**
         * Returns the value of the given Field if it is a char and it required
         * @param inTag
         * @return the value of the given Field.
         * @throws RequiredTagMissingException
         */
        public char getChar(Tag inTag);

        /**
         * Returns the value of the given field as a Character if it is required
         * @param inTag
         * @return a Character value
         * @throws RequiredTagMissingException
         */
        public Character getCharacter(Tag inTag);

        /**
         * Returns the value of the given field as a Character if it is optional
         * @param inTag
         * @return a Character value, or null if Character doesn't exist
         */
        public Character getCharacterOptional(Tag inTag);

        /**
         * Returns the value of the given char field if it is conditionally required
         * @param inTag
         * @return a char value
         */
        public char getCharConditional(Tag inTag);

        /**
         * Returns the value of the given field if it is a boolean and it is required
         * @param inTag
         * @return a boolean value
         * @throws RequiredTagMissingException
         */
        public boolean getBool(Tag inTag);

        /**
         * Returns the value of the given field if it is a Boolean and it is required
         * @param inTag
         * @return a Boolean value
         * @throws RequiredTagMissingException
         */
        public Boolean getBoolean(Tag inTag);

        /**
         * Returns the value of the given field if it is a Boolean and it is optional
         * @param inTag
         * @return a Boolean value, or null if not present
         */
        public Boolean getBooleanOptional(Tag inTag);

        /**
         * Returns the value of the given field if it is a boolean and it is conditionally required
         * @param inTag
         * @return a boolean value
         */
        public boolean getBoolConditional(Tag inTag);

        /**
         * Returns the value of the given field if it is a string, and it is required
         * @param inTag
         * @return a string value
         * @throws RequiredTagMissingException
         */
        public String getString(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a string, and it is optional
         * @param inTag
         * @return a string value if field is present, null if it doesn't
         */
        public String getStringOptional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a string, and it is conditionally required
         * @param inTag
         * @return a string value
         */
        public String getStringConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is an int, and it is required
         * @param inTag
         * @return an int value
         * @throws RequiredTagMissingException
         */
        public int getInt(Tag inTag) ;

        /**
         * Returns the value of the given field if it is an Integer, and it is required
         * @param inTag
         * @return an Integer value
         * @throws RequiredTagMissingException
         */
        public Integer getInteger(Tag inTag) ;

        /**
         * Returns the value of the given field if it is an Integer, and it is optional
         * @param inTag
         * @return an Integer value, or null if not present
         */
        public Integer getIntegerOptional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is an int, and it is conditionally required
         * @param inTag
         * @return an int value
         */
        public int getIntConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a long, and it is required
         * @param inTag
         * @return a long value
         * @throws RequiredTagMissingException
         */
        public long getLong(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a Long, and it is optional
         * @param inTag
         * @return a Long value if Long is present, null if it doesn't
         */
        public Long getLongOptional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is an long, and it is conditionally required
         * @param inTag
         * @return a long value
         */
        public long getLongConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a double, and it is required
         * @param inTag
         * @return a double value
         * @throws RequiredTagMissingException
         */
        public double getDouble(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a Double, and it is optional
         * @param inTag
         * @return a Double value if Double is present, null if it doesn't
         */
        public Double getDoubleOptional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is an double, and it is conditionally required
         * @param inTag
         * @return a double value
         */
        public double getDoubleConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a tag, and it is required
         * @param inTag
         * @return a tag value
         * @throws RequiredTagMissingException
         */
        public Tag getTag(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a tag, and it is optional
         * @param inTag
         * @return a Tag value if present, null if not present
         */
        public Tag getTagOptional(Tag inTag);

        /**
         * Returns the value of the given field if it is a tag, and it is conditionally required
         * @param inTag
         * @return a Tag value
         */
        public Tag getTagConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCTime, and it is required
         * @param inTag
         * @return a UTCTime value
         * @throws RequiredTagMissingException
         */
        public UTCTime getUTCTime(Tag inTag) ;

        /** 
         * Returns the value of the given field if it is a UTCTime, and it is optional
         * @param inTag
         * @return a UTCTime value if present, null if not present
         */
        public UTCTime getUTCTimeOptional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCTime, and it is conditionaly required
         * @param inTag
         * @return a UTCTime value
         */
        public UTCTime getUTCTimeConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCDate, and it is required
         * @param inTag
         * @return a UTCDate value
         * @throws RequiredTagMissingException
         */
        public UTCDate getUTCDateOnly(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCDate, and it is optional
         * @param inTag
         * @return a UTCDate value if present, null if not present
         */
        public UTCDate getUTCDateOnlyOptional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCDate, and it is conditionally required
         * @param inTag
         * @return a UTCDate value
         */
        public UTCDate getUTCDateOnlyConditional(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCTimeOnly, and it is required
         * @param inTag
         * @return a UTCTimeOnly value
         * @throws RequiredTagMissingException
         */
        public UTCTimeOnly getUTCTimeOnly(Tag inTag) ;

        /**
         * Returns the value of the given field if it is a UTCTimeOnly, and it is optional
         * @param inTag
         * @return a UTCTimeOnly value if present, null if not present
         */
        public UTCTimeOnly getUTCTimeOnlyOptional(Tag inTag) ;

        /**
         * Returns the repeating groups introduced by the given group count tag.
         */
        public List getRepeatingGroups(Tag groupCountTag, Tag startRepeatingTagField, Set endRepeatingTagFieldSet);

        /**
         * Returns the value of the given field if it is a UTCTimeOnly, and it is conditionally required
         * @param inTag
         * @return a UTCTimeOnly value
         */
        public UTCTimeOnly getUTCTimeOnlyConditional(Tag inTag) ;

        /**
         * returns an iterator on all the fields of the Readable Field List.
         */
        public Iterator iterator();

        /**
         * Return a copy of the ReadableFieldList.
         */
        public ReadableFieldList copy();

        /**
         * Clear all fields from list
         */
        public void clear();
}
