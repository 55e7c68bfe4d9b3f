/*
 * Stores FIX fields by tag and also keeps them in one sequence for encoding, and offers typed,
 * optional and conditional getters over them. Every add goes through add(Field), which appends the
 * field both to the per-tag list in map and to fields. The per-tag list decides what "order" means
 * in the getters and in remove. The fields sequence decides the order used for encoding, iteration
 * and group parsing. Typed getters look the field up through getField or getFieldOptional and then
 * ask the Field to convert its value. The millisecond setting is shared state: add applies it to
 * each new UTCTime field, and applyMillis pushes it to every held field.
 */
package com.ralderen.ulfix;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implementation of a FIX Field list
 *
 */
public class FieldList implements ReadableFieldList, WritableFieldList
{

    private static final long      serialVersionUID = 292142167525855885L;

    /**
     * Only sizes the tag map; the field sequence has no preset capacity.
     */
    private static final int       INITIAL_CAPACITY = 50;
    /**
     * Maps each tag to its fields in the order they were added, so index 0 is the first
     * occurrence. A tag's list stays in the map, possibly empty, after its fields are removed,
     * which is why lookups test the list's size and not just its presence.
     */
    private final Map<Tag, List>   map;
    /**
     * Holds each added field for iteration and encoding: a LinkedList keeps insertion order, and a
     * TreeSet orders by the caller's comparator.
     */
    private final Collection<Field> fields;

    /**
     * Read by add for UTCTime values, so it affects only times added after it is set, unless
     * applyMillis is called.
     */
    private boolean                useMs            = false;

    /**
     * Construct a new instance of FieldList. No field.
     */

    public FieldList()
    {
        map = new HashMap<Tag, List>(INITIAL_CAPACITY);
        fields = new LinkedList<Field>();
    }

    /**
     * With a TreeSet, a field the comparator ranks equal to one already held is not added to
     * fields. add(Field) still appends it to the tag's list in map, so it can be fetched but is
     * not encoded.
     */
    public FieldList( Comparator<Field> comp )
    {
        map = new HashMap<Tag, List>(INITIAL_CAPACITY);
        fields = new TreeSet<Field>(comp);
    }

    /**
     * Appends to both structures and creates the tag's list on first use. Duplicate tags are kept,
     * and each one gets the next order index.
     */
    public void add( Field field )
    {
        Tag tag = field.getTag();
        List fl = map.get(tag);
        if (fl == null)
        {
            fl = new ArrayList();
            map.put(tag, fl);
        }
        fl.add(field);
        fields.add(field);
    }

    /**
     * Adds the same Field objects, not copies, through add(Field), so a subclass that overrides
     * add(Field) sees each one.
     */
    public void add( ReadableFieldList l )
    {
        for (Iterator it = l.iterator(); it.hasNext();)
        {
            Field f = (Field) it.next();
            add(f);
        }
    }

    public void add( Tag tag, boolean value )
    {
        add(new Field(tag, value));
    }

    /**
     * The boxed overloads add nothing for null, while the primitive overloads always add.
     */
    public void add( Tag tag, Boolean v )
    {
        if (v != null)
        {
            add(new Field(tag, v.booleanValue()));
        }
    }

    public void add( Tag tag, byte[] value )
    {
        if (value != null)
        {
            add(new Field(tag, value));
        }
    }

    public void add( Tag tag, char value )
    {
        add(new Field(tag, value));
    }

    public void add( Tag tag, Character c )
    {
        if (c != null)
        {
            add(new Field(tag, c.charValue()));
        }
    }

    public void add( Tag tag, double value )
    {
        add(new Field(tag, value));
    }

    public void add( Tag tag, Double d )
    {
        if (d != null)
        {
            add(new Field(tag, d.doubleValue()));
        }
    }

    public void add( Tag tag, int value )
    {
        add(new Field(tag, value));
    }

    public void add( Tag tag, Integer i )
    {
        if (i != null)
        {
            add(new Field(tag, i.intValue()));
        }
    }

    public void add( Tag tag, long value )
    {
        add(new Field(tag, value));
    }

    public void add( Tag tag, Long l )
    {
        if (l != null)
        {
            add(new Field(tag, l.longValue()));
        }
    }

    public void add( Tag tag, String value )
    {
        if (value != null)
        {
            add(new Field(tag, value));
        }
    }

    public void add( Tag tag, Tag value )
    {
        if (value != null)
        {
            add(new Field(tag, value));
        }
    }

    public void add( Tag tag, UTCDate value )
    {
        if (value != null)
        {
            add(new Field(tag, value));
        }
    }

    /**
     * When millisecond mode is on, the new field is switched to it before it is stored, matching
     * what applyMillis did to earlier fields.
     */
    public void add( Tag tag, UTCTime value )
    {
        if (value != null)
        {
            Field field = new Field(tag, value);
            if (this.useMs)
            {
                field.applyMillis(true);
            }

            add(field);
        }
    }

    public void add( Tag tag, UTCTimeOnly value )
    {
        if (value != null)
        {
            add(new Field(tag, value));
        }
    }

    /**
     * Dispatches on the runtime type to the matching boxed or object overload. Any other type,
     * byte[] and null included, adds nothing and raises no error.
     */
    public void add( Tag tag, Object value )
    {
        if (value instanceof Boolean)
        {
            add(tag, (Boolean) value);
        }
        else if (value instanceof Character)
        {
            add(tag, (Character) value);
        }
        else if (value instanceof Double)
        {
            add(tag, (Double) value);
        }
        else if (value instanceof Integer)
        {
            add(tag, (Integer) value);
        }
        else if (value instanceof Long)
        {
            add(tag, (Long) value);
        }
        else if (value instanceof String)
        {
            add(tag, (String) value);
        }
        else if (value instanceof Tag)
        {
            add(tag, (Tag) value);
        }
        else if (value instanceof UTCDate)
        {
            add(tag, (UTCDate) value);
        }
        else if (value instanceof UTCTime)
        {
            add(tag, (UTCTime) value);
        }
        else if (value instanceof UTCTimeOnly)
        {
            add(tag, (UTCTimeOnly) value);
        }
    }

    /**
     * Ignores the component name and adds the string as add(tag, value) does.
     */
    @Deprecated
    public void add( String componentName, Tag tag, String value )
    {
        add(tag, value);
    }

    /**
     * Removes the order-th occurrence of the tag, counted from 0 among that tag's fields, and
     * later occurrences shift down by one. For example, after removing order 0 of two fields, the
     * former order 1 becomes order 0. A missing tag or an out-of-range order, negative included,
     * leaves everything unchanged.
     */
    public void remove( Tag tag, int order )    // order starts from 0
    {
        List fl = map.get(tag);
        if (fl == null)
        {
            return;
        }
        Field field = null;
        try
        {
            // ArrayList.get throws for an index outside 0..size-1, and the catch turns that into
            // the silent return below.
            field = (Field) fl.get(order);
        }
        catch (IndexOutOfBoundsException exc)
        {
            // do nothing, simply return
        }
        if (field == null)
        {
            return;
        }
        fl.remove(order);
        fields.remove(field);
    }

    /**
     * Removes only the first occurrence, not every field with the tag.
     */
    public void remove( Tag tag )
    {
        remove(tag, 0);
    }

    /**
     * Throws RequiredTagMissingException when the tag is absent or order is at or past its count.
     * A negative order is not caught by the size test, so ArrayList.get throws
     * IndexOutOfBoundsException instead.
     */
    public Field getField( Tag tag, int order )  // order starts from 0
    {
        List fl = map.get(tag);
        if (fl == null || fl.size() <= order)
        {
            throw new RequiredTagMissingException(tag);
        }
        Field f = (Field) fl.get(order);
        if (f == null)
        {
            throw new RequiredTagMissingException(tag);
        }
        return f;
    }
    
    /**
     * Same lookup as getField, but returns null instead of throwing for a missing tag or order.
     */
    public Field getFieldOptional( Tag tag, int order )  // order starts from 0
    {
        List fl = map.get(tag);
        if (fl == null || fl.size() <= order)
        {
            return null;
        }
        Field f = (Field) fl.get(order);
        if (f == null)
        {
            return null;
        }
        return f;
    }

    public Field getField( Tag tag )
    {
        return getField(tag, 0);
    }
    
    public Field getFieldOptional( Tag tag )
    {
    	return getFieldOptional(tag, 0);
    }

    /**
     * Reports a missing tag as ConditionallyRequiredTagMissingException instead of
     * RequiredTagMissingException. The ...Conditional getters further down follow the same pattern
     * around their typed getter.
     */
    public Field getFieldConditional( Tag tag )
    {
    	try
    	{
    		return getField(tag, 0);
    	}
    	catch (RequiredTagMissingException exc)
    	{
    		throw new ConditionallyRequiredTagMissingException(tag);
    	}
    }

    /**
     * Returns the field's raw value bytes as given by Field.getValue.
     */
    public byte[] get( Tag tag, int order )  // order starts from 0
    {
        Field f = getField(tag, order);
        return f.getValue();
    }

    public byte[] get( Tag tag )
    {
        return get(tag, 0);
    }

    public String getString( Tag tag, int order )  // order starts from 0
    {
        Field f = getField(tag, order);
        return f.getString();
    }

    public String getString( Tag tag )
    {
        return getString(tag, 0);
    }
    
    /**
     * The optional getters look only at order 0 and return null when the tag is absent.
     */
    public String getStringOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return f.getString();
    }

    public int getInt( Tag tag, int order )  // order starts from 0
    {
        Field f = getField(tag, order);
        return f.getInt();
    }

    public int getInt( Tag tag )
    {
        return getInt(tag, 0);
    }

    public Integer getInteger( Tag tag, int order )  // order starts from 0
    {
        return Integer.valueOf(getInt(tag, order));
    }

    public Integer getInteger( Tag tag )
    {
        return getInteger(tag, 0);
    }
    
    public Integer getIntegerOptional( Tag tag ) 
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Integer.valueOf(f.getInt());
    }

    public long getLong( Tag tag, int order )  // order starts from 0
    {
        Field f = getField(tag, order);
        return f.getLong();
    }

    public long getLong( Tag tag )
    {
        return getLong(tag, 0);
    }

    public Long getLongOptional( Tag tag ) 
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Long.valueOf(f.getLong());
    }

    /**
     * Reads the field as an int and maps it through Tag.valueOf, for fields whose value is itself
     * a tag number.
     */
    public Tag getTag( Tag tag, int order )  // order starts from 0
    {
        return Tag.valueOf(getInt(tag, order));
    }

    public Tag getTag( Tag tag )
    {
        return getTag(tag, 0);
    }
    
    public Tag getTagOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Tag.valueOf(f.getInt());
    }

    public double getDouble( Tag tag, int order )  // order starts from 0
    {
        Field f = getField(tag, order);
        return f.getDouble();
    }

    public double getDouble( Tag tag )
    {
        return getDouble(tag, 0);
    }
    
    public Double getDoubleOptional( Tag tag ) 
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Double.valueOf(f.getDouble());
    }

    public char getChar( Tag tag, int order )  // order starts from 0
    {
        Field f = getField(tag, order);
        return f.getChar();
    }

    public char getChar( Tag tag )
    {
        return getChar(tag, 0);
    }

    public Character getCharacter( Tag tag )
    {
        char value = getChar(tag, 0);
        return Character.valueOf(value);
    }
    
    public Character getCharacterOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Character.valueOf(f.getChar());
    }

    /**
     * Unlike the other typed getters, a missing tag or order yields false instead of an exception.
     * The exist check makes this happen before getField is reached.
     */
    public boolean getBool( Tag tag, int order )  // order starts from 0
    {

        if (!exist(tag, order))
        {
            return false;
        }

        Field f = getField(tag, order);
        return f.getBool();
    }

    public boolean getBool( Tag tag )
    {
        return getBool(tag, 0);
    }

    /**
     * Built on getBool, so it never returns null and a missing tag reads as FALSE.
     * getBooleanOptional is the variant that returns null for absence.
     */
    public Boolean getBoolean( Tag tag )
    {
        if (getBool(tag, 0))
        {
            return Boolean.TRUE;
        }
        else
        {
            return Boolean.FALSE;
        }
    }
    
    public Boolean getBooleanOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }
        
        if (f.getBool())
        {
            return Boolean.TRUE;
        }

        return Boolean.FALSE;
    }

    /**
     * Passes false as the strictness flag to Tools.utcTimestampToUTCTime. getUTCTimeStrict passes
     * true, and the optional variant uses the non-strict form.
     */
    public UTCTime getUTCTime( Tag tag, int order )  // order starts from 0
    {

        return Tools.utcTimestampToUTCTime(getField(tag, order), false);
    }

    public UTCTime getUTCTimeStrict( Tag tag, int order )  // order starts from 0
    {

        return Tools.utcTimestampToUTCTime(getField(tag, order), true);
    }

    public UTCTime getUTCTime( Tag tag )
    {
        return getUTCTime(tag, 0);
    }

    public UTCTime getUTCTimeStrict( Tag tag )
    {
        return getUTCTimeStrict(tag, 0);
    }
    
    public UTCTime getUTCTimeOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Tools.utcTimestampToUTCTime(f, false);
    }

    /**
     * The date-only and time-only conversions always pass true as the flag, including their
     * optional variants.
     */
    public UTCDate getUTCDateOnly( Tag tag, int order )  // order starts from 0
    {

        return Tools.utcDateOnlyToUTCDate(getField(tag, order), true);
    }

    public UTCDate getUTCDateOnly( Tag tag )
    {
        return getUTCDateOnly(tag, 0);
    }

    public UTCDate getUTCDateOnlyOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Tools.utcDateOnlyToUTCDate(f, true);
    }

    public UTCTimeOnly getUTCTimeOnly( Tag tag, int order )  // order starts from 0
    {

        return Tools.utcTimeOnlyToUTCTimeOnly(getField(tag, order), true);
    }

    public UTCTimeOnly getUTCTimeOnly( Tag tag )
    {
        return getUTCTimeOnly(tag, 0);
    }

    public UTCTimeOnly getUTCTimeOnlyOptional( Tag tag )
    {
        Field f = getFieldOptional(tag, 0);
        if (f == null)
        {
            return null;
        }

        return Tools.utcTimeOnlyToUTCTimeOnly(f, true);
    }

	public String getMonthYear( Tag tag )
	{
		return getMonthYear(tag, 0);
	}

	/**
	 * Requires exactly six characters, parses the first four and the last two as integers, and
	 * needs the month to be 1 to 12; otherwise it throws IncorrectDataFormatException. The year is
	 * parsed only to check that it is numeric, and the string is returned as read.
	 */
	public String getMonthYear( Tag tag, int order ) // order starts from 0
	{
		String monthYear = getString(tag, order);
		int YYYY_size    = 4;
		int MM_size      = 2;
		// Exclusive upper bound, so the accepted months are 1 to monthLimit - 1, that is 12; a
		// value ending in 13 is rejected.
		int monthLimit   = 13; // Exclusive
		
		if (monthYear.length() != YYYY_size + MM_size)
		{
			throw new IncorrectDataFormatException(tag, "month-year");
		}
		
		try
		{
			int year  = Integer.parseInt(monthYear.substring(0, YYYY_size));
			int month = Integer.parseInt(monthYear.substring(YYYY_size, YYYY_size + MM_size));

			if (month < 1 || month > monthLimit - 1)
			{
				throw new IncorrectDataFormatException(tag, "month-year");
			}
		}
		catch (NumberFormatException exc)
		{
			// Non-numeric characters in either part surface here as the same format exception.
			throw new IncorrectDataFormatException(tag, "month-year");
		}

		return monthYear;
	}

	public String getStringConditional( Tag tag )
	{
		try
		{
			return getString(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}
	
	public int getIntConditional( Tag tag )
	{
		try
		{
			return getInt(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	public long getLongConditional( Tag tag )
	{
		try
		{
			return getLong(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}
	
	public Integer getIntegerConditional( Tag tag )
	{
		try
		{
			return getInteger(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	public Tag getTagConditional( Tag tag )
	{
		try
		{
			return getTag(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}
	
	public double getDoubleConditional( Tag tag )
	{
		try
		{
			return getDouble(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	public char getCharConditional( Tag tag )
	{
		try
		{
			return getChar(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	/**
	 * Calls getField directly, because getBool returns false for a missing tag instead of
	 * throwing, and then there would be no exception to translate.
	 */
	public boolean getBoolConditional( Tag tag )
	{
		try
		{
			return getField(tag, 0).getBool();
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	public UTCTime getUTCTimeConditional( Tag tag )
	{
		try
		{
	        return getUTCTime(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	public UTCDate getUTCDateOnlyConditional( Tag tag )
	{
		try
		{
	        return getUTCDateOnly(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

	public UTCTimeOnly getUTCTimeOnlyConditional( Tag tag )
	{
		try
		{
	        return getUTCTimeOnly(tag);
		}
		catch (RequiredTagMissingException exc)
		{
			throw new ConditionallyRequiredTagMissingException(tag);
		}
	}

    /**
     * True when the tag has more than order occurrences. With two fields for a tag, for example,
     * orders 0 and 1 exist and order 2 does not.
     */
    public boolean exist( Tag tag, int order )  // order starts from 0
    {
        List fl = map.get(tag);
        if (fl == null || fl.size() <= order)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public boolean exist( Tag tag )
    {
        return exist(tag, 0);
    }

    /**
     * Stores the mode for later UTCTime adds and applies it to every field in fields, whatever its
     * type.
     */
    public void applyMillis( boolean useMs )
    {
        this.useMs = useMs;
        for (Field field : fields)
        {
            field.applyMillis(this.useMs);
        }
    }

    public boolean useMillis()
    {
        return this.useMs;
    }

    /**
     * Sums the encoded length of each field; encode() sizes its buffer with this total.
     */
    public int length()
    {
        int total = 0;
        for (Iterator it = fields.iterator(); it.hasNext();)
        {
            Field f = (Field) it.next();
            total += f.length();
        }
        return total;
    }

    /**
     * Writes the fields back to back in sequence order starting at offset and returns the offset
     * just past the last byte. The caller must supply at least length() bytes from offset.
     */
    public int encode( byte[] buffer, int offset )
    {
        int off = offset;
        for (Iterator it = fields.iterator(); it.hasNext();)
        {
            Field f = (Field) it.next();
            off = f.encode(buffer, off);
        }
        return off;
    }

    public byte[] encode()
    {
        // Exactly length() bytes, so the array holds the full encoding with no spare room.
        byte[] buffer = new byte[this.length()];
        this.encode(buffer, 0);
        return buffer;
    }

    /**
     * Builds a plain insertion-ordered list, decoding one field at a time until the input is used
     * up. A Field.decode result of 0 means no progress, so the loop stops and any remaining bytes
     * are dropped instead of being retried forever.
     */
    public static FieldList decode( byte[] src )
    {
        FieldList retval = new FieldList();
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

    public void clear()
    {
        map.clear();
        fields.clear();
    }

    /**
     * First rejects a field with tag 0 through InvalidTagNumberException. Then, checking in
     * sequence order, it rejects the first field with an empty value through
     * TagWithoutValueException. It changes nothing.
     */
    public void checkIntegrity()
    {
        if (this.exist(Tag.valueOf(0)))
        {
            throw new InvalidTagNumberException();
        }

        for (Iterator i = fields.iterator(); i.hasNext();)
        {
            Field f = (Field) i.next();
            if (f.getValueLength() == 0)
            {
                throw new TagWithoutValueException(f.getTag());
            }
        }
    }
    
    /**
     * Runs the same tag 0 check as checkIntegrity, but removes empty-valued fields instead of
     * rejecting them.
     */
    public void cleanFieldList()
    {
        if (this.exist(Tag.valueOf(0)))
        {
            throw new InvalidTagNumberException();
        }

        for (Iterator i = fields.iterator(); i.hasNext();)
        {
            Field f = (Field) i.next();
            if (f.getValueLength() == 0)
            {
            	// Removing through the iterator lets the loop go on over fields. The matching
            	// entry in map must be removed too, so that the per-tag list and its order indexes
            	// stay in step.
            	i.remove();
            	map.get(f.getTag()).remove(f);
            }
        }
    }

    protected Object clone()
    {
        return copy();
    }

    /**
     * Round-trips through encode and decode, so the copy holds new Field objects in this list's
     * sequence order. The copy is always insertion-ordered and has no comparator. The millisecond
     * mode is applied again because a freshly decoded list starts with it off.
     */
    public FieldList copy()
    {
        FieldList retval = FieldList.decode(this.encode());
        retval.applyMillis(this.useMs);
        return retval;
    }

    /**
     * Iterates fields, not map, so with a comparator the order is the sorted one.
     */
    public Iterator iterator()
    {
        return this.fields.iterator();
    }

    /**
     * Turns the encoded bytes into text with the platform default charset.
     */
    public String toString()
    {
        return new String(this.encode());
    }
    
    /**
     * Splits the fields after the first countTag occurrence into groups. Each group starts at
     * fieldSeparatingTag and holds the separator plus the following fields whose tags are in
     * allowedTags. The count read from countTag must be positive.
     */
    public List getRepeatingGroups(Tag countTag, Tag fieldSeparatingTag, Set allowedTags)
    {

        // Throws RequiredTagMissingException if countTag is absent, before any scanning.
        int count = getInt(countTag);
        if (count <= 0)
        {
			throw new IncorrectValueException(countTag, "Number of repeating groups should be positive");
        }

        // Scans fields, so group contents follow sequence order; with a comparator that is the
        // sorted order, not arrival order.
        Iterator iter = fields.iterator();
       
        // skip all firsts non-Group TAGs
        while (iter.hasNext()) 
        {
            Field field = (Field) iter.next();
            Tag tag = field.getTag();
            if (tag.equals(countTag))
            {
                // count tag found, now groups will start
                break;
            }
        }

        // now read groups
        FieldList currentGroup = null;
        List groups = new LinkedList();
        // read counts the groups started so far. It goes up each time a separator starts a group.
        int read = 0;
                
        // Worked case: count 2, separator A, allowed {B}, and fields A,B,A,B,C after the count
        // tag. Two groups [A,B] and [A,B] are built. C is not allowed and read is already 2, so
        // scanning stops and C is left out. Had C come right after the first B, read would be 1
        // and the method would throw.
        while (iter.hasNext())
        {
            Field field = (Field) iter.next();
            Tag tag = field.getTag();

            if (tag.equals(fieldSeparatingTag))
            {
                // separating tag found, next group starts
                if (currentGroup != null)
                {
                    groups.add(currentGroup);  // add current group to result list
                }
                // Separators beyond the count still start groups; the count acts only as a
                // minimum.
                read++;
                currentGroup = new FieldList();  // create new list
            }
            else if (currentGroup != null)
            {
                // other tag in the present group
                
                if (allowedTags.contains(tag))
                {
                    // another allowed tag, ok.
                }
                else
                {
                    // not expected tag
                    
                    if (read < count)
                    {
                        throw new NotDefinedTagForMessageTypeException(countTag, "Unexpected tag #" + tag.value + " in repeated group leaded by tag #" + countTag.value);
                    }
                    
                    break;
                }
                
            }
            else
            {
                // A non-separator right after the count tag, before any group has started, is an
                // error.
                throw new RequiredTagMissingException(fieldSeparatingTag, "Tag #" + fieldSeparatingTag.value + " should be first tag in the repeating group");
            }
            
            // Reached for the separator, which becomes the new group's first field, and for
            // allowed tags. The break and the throws skip this line.
            currentGroup.add(field);  // add to current group, no matter of what tag is it         
        }

        // Adds the last group. The loop leaves it open because only a following separator closes a
        // group.
        if (currentGroup != null && currentGroup.length() > 0)
        {
            groups.add(currentGroup);  // add current group to result list
        }
        
        // Fewer separators than the count means the fields ran out, or scanning stopped, before
        // every group began.
        if (read < count)
        {
            throw new IncorrectValueException(countTag, "Repeating group leaded by tag #" + countTag.value + " is incomplete");
        }

        return groups;
    }

    
    /**
     * Demonstration that builds a small list with a repeated tag and several string values and
     * prints its encoding. It then prints each getLong result, or prints the exception message to
     * standard error.
     */
    public static void main( String[] args )
    {

        FieldList l = new FieldList();
        long l1 = Long.parseLong("9223372036854771");
        long l2 = Long.parseLong("9223372036854772");
        l.add(Tag.ACCOUNT, l1);
        // The second ACCOUNT field becomes order 1 and is read back below with
        // getLong(Tag.ACCOUNT, 1).
        l.add(Tag.ACCOUNT, l2);
        l.add(Tag.CLORDID, "9223372036854775808");
        l.add(Tag.BIDSIZE, "aze");
        l.add(Tag.ALLOCPRICE, "452.45");
        System.out.println("Message : " + l);
        try
        {
            System.out.println("Acount:" + l.getLong(Tag.ACCOUNT));
        }
        catch (Exception e)
        {
            System.err.println("Acount: " + e.getMessage());
        }
        try
        {
            System.out.println("Acount1:" + l.getLong(Tag.ACCOUNT, 0));
        }
        catch (Exception e)
        {
            System.err.println("Acount1: " + e.getMessage());
        }
        try
        {
            System.out.println("Acount2:" + l.getLong(Tag.ACCOUNT, 1));
        }
        catch (Exception e)
        {
            System.err.println("Acount2: " + e.getMessage());
        }
        try
        {
            System.out.println("CLORDID:" + l.getLong(Tag.CLORDID));
        }
        catch (Exception e)
        {
            System.err.println("CLORDID: " + e.getMessage());
        }
        try
        {
            System.out.println("BIDSIZE:" + l.getLong(Tag.BIDSIZE));
        }
        catch (Exception e)
        {
            System.err.println("BIDSIZE: " + e.getMessage());
        }
        try
        {
            System.out.println("ALLOCPRICE:" + l.getLong(Tag.ALLOCPRICE));
        }
        catch (Exception e)
        {
            System.err.println("ALLOCPRICE: " + e.getMessage());
        }
    }
}
