/*
 * Maps unit names to strictly positive multipliers of a base unit, and converts numbers to strings
 * and back. Synonyms resolve to a real unit and share the units name set with real units, so a
 * name cannot be both. Formatting picks the largest factor that fits the value, while parsing
 * strips a known unit suffix and multiplies by its factor. Shared converters for byte sizes,
 * milliseconds and nanoseconds are built in the static initializer; if one fails, its stack trace
 * is printed and its getter returns null.
 */
package com.ralderen.ultools.data;

import java.util.HashMap;
import java.util.HashSet;
import java.util.prefs.Preferences;

/**
 * This class is basically a Unit abstraction and removes the explicit use of factors. There are also some static
 * instances for day to day use, like size conversion and time conversion
 */
public final class UnitConverter
{
    /**
     * Rounded output keeps one decimal, and only while the whole part is under CONVERT_ROUNDING *
     * ROUND_UNDER_VALUE, that is 50.
     */
    private static final double CONVERT_ROUNDING = 10d;
    private static final long ROUND_UNDER_VALUE = 5;
    private static final String DEFAULT_UNIT = "";
    private static final long DEFAULT_MULT = 1;

    /* Constants used in combination with the initialization of sizeConvertor */
    public static final long SIZE_BYTE = 1;
    /**
     * Steps of 1024, so SIZE_TERA_BYTE is 2^40 = 1099511627776.
     */
    public static final long SIZE_KILO_BYTE = SIZE_BYTE * 1024;
    public static final long SIZE_MEGA_BYTE = SIZE_KILO_BYTE * 1024;
    public static final long SIZE_GIGA_BYTE = SIZE_MEGA_BYTE * 1024;
    public static final long SIZE_TERA_BYTE = SIZE_GIGA_BYTE * 1024;

    /* Constants used in combination with the initialization of nanosecConverter */
    public static final long NANOSEC_NANOSEC = 1;
    /**
     * Steps of 1000, then 60, so NANOSEC_HOUR is 3600000000000.
     */
    public static final long NANOSEC_MICROSEC = NANOSEC_NANOSEC * 1000;
    public static final long NANOSEC_MILLISEC = NANOSEC_MICROSEC * 1000;
    public static final long NANOSEC_SECOND = NANOSEC_MILLISEC * 1000;
    public static final long NANOSEC_MINUTE = NANOSEC_SECOND * 60;
    public static final long NANOSEC_HOUR = NANOSEC_MINUTE * 60;

    /* Constants used in combination with the initialization of timerConvertor */
    public static final long TIMER_MILLISECOND = 1;
    public static final long TIMER_SECOND = TIMER_MILLISECOND * 1000;
    public static final long TIMER_MINUTE = TIMER_SECOND * 60;
    public static final long TIMER_HOUR = TIMER_MINUTE * 60;

    /* USE THOSE VALUES FOR INITIALIZATION OF MEMORY CONVERTER */
    private static final String[] MEMORY_SIZE_UNITS = { "B", "K", "M", "G", "T" };
    /**
     * Index-aligned with MEMORY_SIZE_UNITS; add(String[], long[]) rejects arrays of unequal
     * length.
     */
    private static final long[] MEMORY_SIZE_FACTORS = { SIZE_BYTE, SIZE_KILO_BYTE, SIZE_MEGA_BYTE, SIZE_GIGA_BYTE,
            SIZE_TERA_BYTE };
    /**
     * Each row is {synonym, real unit}; the constructor ignores rows whose length is not 2.
     */
    private static final String[][] MEMORY_SIZE_SYNONYMS = { { "o", MEMORY_SIZE_UNITS[0] },
            { "KB", MEMORY_SIZE_UNITS[1] }, { "Ko", MEMORY_SIZE_UNITS[1] }, { "MB", MEMORY_SIZE_UNITS[2] },
            { "Mo", MEMORY_SIZE_UNITS[2] }, { "GB", MEMORY_SIZE_UNITS[3] }, { "Go", MEMORY_SIZE_UNITS[3] },
            { "TB", MEMORY_SIZE_UNITS[4] }, { "To", MEMORY_SIZE_UNITS[4] } };

    /* USE THOSE VALUES FOR INITIALIZATION OF NANOSEC CONVERTER */
    private static final String[] NANOSEC_UNITS = { "ns", "\u00b5s", "ms", "s", "mi", "h" };

    private static final long[] NANOSEC_FACTORS = { NANOSEC_NANOSEC, NANOSEC_MICROSEC, NANOSEC_MILLISEC, NANOSEC_SECOND,
            NANOSEC_MINUTE, NANOSEC_HOUR };
    private static final String[][] NANOSEC_SYNONYMS = new String[0][0];

    /* USE THOSE VALUES FOR INITIALIZATION OF TIME CONVERTER */
    private static final String[] TIMER_UNITS = { "ms", "s", "mi", "h" };
    private static final long[] TIMER_FACTORS = { TIMER_MILLISECOND, TIMER_SECOND, TIMER_MINUTE, TIMER_HOUR };
    private static final String[][] TIMER_SYNONYMS = { { "min", TIMER_UNITS[2] } };

    /**
     * Used only in the NumberFormatException messages of the parsing methods.
     */
    private String unitName;

    private static UnitConverter sizeConvertor;
    private static UnitConverter timerConvertor;
    private static UnitConverter nanosecConverter;

    /**
     * Each converter has its own try block, so a failure leaves only that field null.
     */
    static
    {
        try
        {
            sizeConvertor = new UnitConverter("size", MEMORY_SIZE_UNITS, MEMORY_SIZE_FACTORS, MEMORY_SIZE_SYNONYMS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            timerConvertor = new UnitConverter("time", TIMER_UNITS, TIMER_FACTORS, TIMER_SYNONYMS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        try
        {
            nanosecConverter = new UnitConverter("nanosecond", NANOSEC_UNITS, NANOSEC_FACTORS, NANOSEC_SYNONYMS);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * factors holds real units only, synonyms maps each synonym to a real unit, and units holds
     * every name of both kinds.
     */
    private HashMap<String, Long> factors;
    private HashMap<String, String> synonyms;
    private HashSet<String> units;

    public UnitConverter(String unitName) throws Exception
    {
	this.unitName = unitName;
	factors = new HashMap<String, Long>();
	synonyms = new HashMap<String, String>();
	units = new HashSet<String>();
	// Every converter gets a base unit with factor 1, which getBestUnit starts from.
	add(DEFAULT_UNIT, DEFAULT_MULT);
    }

    protected UnitConverter(String unitName, String[] units, long[] factors, String[][] synonyms) throws Exception
    {
	this(unitName);
	add(units, factors);
	if (synonyms != null)
	{
	    for (int i = 0; i < synonyms.length; i++)
	    {
		if (synonyms[i].length == 2)
		{
		    addSynonym(synonyms[i][0], synonyms[i][1]);
		}
	    }
	}
    }

    /**
     * The lengths are checked before anything is added, but a later element that fails leaves the
     * earlier ones registered.
     */
    public void add(String[] units, long[] factors) throws Exception
    {
	if (units.length != factors.length)
	{
	    throw new Exception("Invalid Units array : units/factors sizes must be the same");
	}
	for (int i = 0; i < units.length; i++)
	{
	    add(units[i], factors[i]);
	}
    }

    /**
     * Adding an existing unit again with the same factor does nothing. The strictly positive
     * factor keeps the divisions in getBestUnit, convert and convertExact valid.
     */
    public void add(String unit, long factor) throws Exception
    {
	if (units.contains(unit))
	{
	    if (factor != factors.get(unit))
	    {
		throw new Exception("Invalid unit : " + unit + " already exists with different value");
	    }
	    return;
	}
	else
	{
	    if (factor <= 0)
	    {
		throw new Exception("Invalid unit : factor must be strictly positive");
	    }
	    units.add(unit);
	    factors.put(unit, factor);
	}
    }

    public void addSynonym(String[] synonyms, String[] units) throws Exception
    {
	if (units.length != synonyms.length)
	{
	    throw new Exception("Invalid Synonyms array : synonyms/units sizes must be the same");
	}
	for (int i = 0; i < synonyms.length; i++)
	{
	    addSynonym(synonyms[i], units[i]);
	}
    }

    /**
     * A synonym of a synonym is stored pointing straight to the real unit, so getFactor needs only
     * one lookup; for example, adding "Kb" for "KB" stores "Kb" -> "K".
     */
    public void addSynonym(String synonym, String unit) throws Exception
    {
	if (units.contains(synonym))
	{
	    if (synonyms.containsKey(synonym))
	    {
		if (synonyms.get(synonym).equals(unit))
		{
		    return;
		}
		else
		{
		    throw new Exception("Invalid synonym : " + synonym + " already exists");
		}
	    }
	    else
	    {
		throw new Exception("Invalid synonym : " + synonym + " already exists as a unit");
	    }
	}

	if (factors.containsKey(unit))
	{
	    units.add(synonym);
	    synonyms.put(synonym, unit);
	}
	else if (synonyms.containsKey(unit))
	{
	    units.add(synonym);
	    synonyms.put(synonym, synonyms.get(unit));
	}
	else
	{
	    throw new Exception("Invalid synonym : unit " + unit + " does not exist");
	}
    }

    /**
     * Throws NumberFormatException for unknown names, so the catch blocks in the parsing methods
     * also cover this case.
     */
    public long getFactor(String unit)
    {
	String realUnit = null;
	if (factors.containsKey(unit))
	{
	    realUnit = unit;
	}
	else if (synonyms.containsKey(unit))
	{
	    realUnit = synonyms.get(unit);
	}
	else
	{
	    throw new NumberFormatException("Invalid unit " + unit);
	}
	return factors.get(realUnit);
    }

    /**
     * Scans only real units for the largest factor not above value; unless rounded, that factor
     * must also divide value exactly. When factors tie, the longer name wins, so a size value of 0
     * or 500 gets "B" rather than the base unit, 3072 gives "K", and 3000 unrounded gives "B".
     */
    public String getBestUnit(long value, boolean rounded)
    {
	long bestFactor = DEFAULT_MULT;
	String bestUnit = DEFAULT_UNIT;
	for (String unit : factors.keySet())
	{
	    long factor = getFactor(unit);
	    if (value >= factor && factor > bestFactor)
	    {
		if (rounded || value % factor == 0)
		{
		    bestUnit = unit;
		    bestFactor = factor;
		}
	    }
	    else if (factor == bestFactor)
	    {
		if (unit.length() > bestUnit.length())
		{
		    bestUnit = unit;
		}
	    }
	}
	return bestUnit;
    }

    public String convertRounded(long value)
    {
	return convert(value, true);
    }

    /**
     * Peels off the largest fitting unit again and again, adding a space after each part. For the
     * timer, 3723000 gives "1h 2mi 3s ", and a zero or negative value gives an empty string.
     */
    public String convertExact(long value)
    {
	StringBuilder sb = new StringBuilder();
	long remaining = value;
	long currentValue = 0;
	long factor = 1;

	while (remaining > 0)
	{
	    String unit = getBestUnit(remaining, true);
	    factor = getFactor(unit);
	    currentValue = remaining / factor;
	    remaining = remaining % factor;
	    sb.append(currentValue).append(unit).append(' ');
	}
	return sb.toString();
    }

    public String convert(long value)
    {
	return convert(value, false);
    }

    public String convert(long value, boolean rounded)
    {
	String unit = getBestUnit(value, rounded);
	long factor = getFactor(unit);
	// For example, 1536 bytes rounded gives unit K and a quotient of 1, below 50, so
	// Math.round(15360.0/1024) = 15 and 15/10.0 gives "1.5K". At 60000 bytes the quotient 58 is
	// too large, so integer division prints "58K".
	if (rounded && (value % factor) != 0 && value / factor < CONVERT_ROUNDING * ROUND_UNDER_VALUE)
	{
	    return (Math.round(CONVERT_ROUNDING * value / factor) / CONVERT_ROUNDING) + unit;
	}
	else
	{
	    return (value / factor) + unit;
	}
    }

    /**
     * Converts the string into the corresponding long value ( such as size or time ).
     * 
     * @param value the value to convert
     * @param def default value if the value is not properly formated
     * @return the converted value, or def
     */
    public long convert(String value, long def)
    {
	// Only a NumberFormatException is turned into def.
	try
	{
	    return convert(value);
	}
	catch (NumberFormatException e)
	{
	    return def;
	}
    }

    /**
     * Converts the string into the corresponding long value ( such as size or time ).
     * 
     * @param prefs the base preference to pick up the value
     * @param key the key for the value
     * @param def default value if the value is missing or not properly formated
     * @return the converted value, or def
     */
    public long convert(Preferences prefs, String key, long def)
    {
	String value = prefs.get(key, null);
	if (value == null)
	{
	    return def;
	}
	else
	{
	    return convert(value, def);
	}
    }

    /**
     * Converts the string into the corresponding long value ( such as size or time ).
     * 
     * @param value the value to convert
     * @return the converted value
     */
    public long convert(String value)
    {
	// A plain long is taken as base units. Otherwise every unit and synonym is tried as a suffix;
	// for example, "10KB" matches the synonym KB and gives 10 * 1024 = 10240.
	try
	{
	    return Long.parseLong(value);
	}
	catch (NumberFormatException e)
	{
	    for (String unit : units)
	    {
		if (isValueExpressedInUnit(value, unit))
		{
		    return privateConvert(value, unit);
		}
	    }
	    throw new NumberFormatException(value + " is not expressed in " + unitName);
	}
    }

    /**
     * The suffix must be at the end, preceded by at least one character, with a digit right before
     * it, and with a prefix that parses as a long. The digit check keeps "10KB" from matching "B",
     * because 'K' precedes it.
     */
    private boolean isValueExpressedInUnit(String value, String unit)
    {
	int unitPos = value.length() - unit.length();
	if (unitPos <= 0)
	{
	    return false;
	}
	if (value.lastIndexOf(unit) != unitPos)
	{
	    return false;
	}
	if (!Character.isDigit(value.charAt(unitPos - 1)))
	{
	    return false;
	}
	try
	{
	    Long.parseLong(value.substring(0, value.length() - unit.length()));
	}
	catch (NumberFormatException e)
	{
	    return false;
	}
	return true;
    }

    private long privateConvert(String value, String unit)
    {
	long longValue = Long.parseLong(value.substring(0, value.length() - unit.length()));
	return longValue * getFactor(unit);
    }

    /**
     * A plain number is reported as the base unit before the unit names are scanned.
     */
    public String getValueUnit(String value)
    {
	if (isValueExpressedInUnit(value, DEFAULT_UNIT))
	{
	    return DEFAULT_UNIT;
	}
	for (String unit : units)
	{
	    if (isValueExpressedInUnit(value, unit))
	    {
		return unit;
	    }
	}

	throw new NumberFormatException(value + " is not expressed in " + unitName);
    }

    public static final UnitConverter getSizeConvertor()
    {
	return sizeConvertor;
    }

    public static final UnitConverter getTimerConvertor()
    {
	return timerConvertor;
    }

    public static final UnitConverter getNanosecConverter()
    {
	return nanosecConverter;
    }
}
