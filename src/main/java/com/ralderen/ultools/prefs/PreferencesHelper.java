package com.ralderen.ultools.prefs;

import com.ralderen.ultools.data.UnitConverter;

import java.util.prefs.Preferences;

/**
 * Small helper class for storing/retrieving prefereces.
 * <br/>
 * This class can store percent (value between 0 and 1) and prevent saving percent greater than one.
 * <br/>
 * It can also store size ('784562287 GB') and timer ('4 days 7h 12min 42 s') in a user friendly form.
 * <br/>
 * 
 *
 */
public class PreferencesHelper
{
    /**
     * Percent strings hold the value times 100, so "25%" is read back as 25 / 100 = 0.25.
     */
    public final static double PERCENT_MULT = 100.0; 
    
    public final static String PERCENT = "%"; 
    public final static String INVALID_TIMER = "Invalid timer (negative)";
 
    
    /**
     * get a percent which can be 0 to 1 included.
     *  
     * @param prefs
     * @param key
     * @param def
     * @return
     * In case the stored value is above 1 or below 0, def is returned.
     */
    public final static double getPercent0to100(Preferences prefs, String key, double def)
    {
        double percent = getPercent(prefs, key, def);
        // Only 0 to 1 passes, after the percent form is divided by 100: "50%" gives 0.5, while
        // "150%" or a stored 1.5 gives def.
        return percent > 1 || percent < 0 ? def : percent;
    }
    
    /**
     * get a percent which can be above 100
     * 
     * @param prefs
     * @param key
     * @param def
     * @return
     * in the case stored value is invalid, def is returned.
     */
    public final static double getPercent(Preferences prefs, String key, double def)
    {
        // Text ending in a digit followed by "%" takes the percent branch. Anything else,
        // including a missing key, goes through getDouble, which yields def when the text is not a
        // plain number.
        String value = prefs.get(key, null);
        if (value != null && isValueUnit(value, PERCENT))
        {
            try
            {
                // " 25%" is accepted because parseDouble ignores surrounding whitespace.
                return getValueDouble(value, PERCENT) / PERCENT_MULT;
            }
            catch (NumberFormatException e)
            {
                return def; // If value is invalid, return given default.
            }
        }
        else
        {
            return prefs.getDouble(key, def);
        }
    }
    
    /**
     * Convert a double percent into a displayable string
     * 0.25 => "25%"
     * 
     * @param value
     * @return
     */
    public final static String getDisplayPercent(double value)
    {
        return toPercent(value) + PERCENT;
    }

    /**
     * 0.25 => 25. The cast truncates toward zero, so 0.257 gives 25 and 0.999 gives 99, while a
     * fraction such as 0.29, whose product lands just below 29, still gives 29.
     */
    public final static int toPercent(double value)
    {
        double rounded = Math.rint(value * PERCENT_MULT);
        return (int)(rounded / PERCENT_MULT == value ? rounded : value * PERCENT_MULT);
    }
    
    /**
     * Store a percent as a double in prefs
     * 0 <= value
     * @param prefs
     * @param key
     * @param value
     */
    public final static void putPercent(Preferences prefs, String key, double value)
    {
        putPrivatePercent(prefs, key, value, false);
    }
    
    /**
     * Store a percent in prefs
     * value like " 25%" is valid
     * 
     * @param prefs
     * @param key
     * @param value
     */
    public final static void putPercent(Preferences prefs, String key, String value)
    {
        // Only "25%"-style text is kept in percent form, stored as "25.0%". Other text must parse
        // as a double, or NumberFormatException reaches the caller, and it is stored as a plain
        // double. value must not be null.
        if (isValueUnit(value, PERCENT))
        {
            putPrivatePercent(prefs, key, getValueDouble(value, PERCENT), true);
        }
        else
        {
            putPrivatePercent(prefs, key, Double.parseDouble(value), false);
        }
    }
    
    /**
     * get a Size. (Eg: 52kb).
     * 
     * @param prefs
     * @param key
     * @param def
     * @return
     * in case of invalid value returns def
     */
    public final static int getSize(Preferences prefs, String key, int def)
    {
        long size = getPrivateSize(prefs, key, def);
        // Sizes that are negative or above Integer.MAX_VALUE fall back to def rather than being
        // truncated.
        return size >= 0 && size <= Integer.MAX_VALUE ? (int)size : def;
    }
  
    /**
     * get a Size. (Eg: 52kb).
     * 
     * @param prefs
     * @param key
     * @param def
     * @return
     * in case of invalid value returns def
     */
    public final static long getSize(Preferences prefs, String key, long def)
    {
        long size = getPrivateSize(prefs, key, def);
        // A negative size falls back to def.
        return size < 0 ? def : size;
    }
    
    /**
     * Convert a Size to a displayable one.
     * 
     * @param value
     *  number of bytes in Int
     * @return
     *  the formatted number
     */
    public final static String getDisplaySize(int value)
    {
        // Widened to long, so the output is the same as for the long variant.
        return getDisplaySize((long)value);
    }
    
    /**
     * Convert a Size to a displayable one.
     * 
     * @param value
     * number of bytes in Long
     * @return
     * the formatted number
     */
    public final static String getDisplaySize(long value)
    {
        return UnitConverter.getSizeConvertor().convertRounded(value);
    }

    /**
     * Get a timer. (Eg: 1d 4h 12min 1s).
     * 
     * @param prefs
     * @param key
     * @param def.
     *  default value.
     * 
     * @return
     *  the stored Timer in milliseconds.
     */
    public final static long getTimer(Preferences prefs, String key, long def)
    {
        return getPrivateTimer(prefs, key, def);
    }
    
    /**
     * Get a timer. (Eg: 1d 4h 12min 1s).
     * 
     * @param prefs
     * @param key
     * @param def
     * 
     * @return
     *  the stored Timer in milliseconds.
     *  def if stored timer is invalid or does not fit in an int.
     */
    public final static int getTimer(Preferences prefs, String key, int def)
    {
        long timer = getPrivateTimer(prefs, key, def);
        // Timers above Integer.MAX_VALUE ms, about 24.8 days, also fall back to def here.
        return timer >= 0 && timer <= Integer.MAX_VALUE ? (int)timer : def;
    }
    
  
    /**
     * Convert a timer to a displayable one.
     * 
     * @param value
     *  the Timer in milliseconds.
     * 
     * @return
     *  "1d 3h 12min 42s 692ms".
     */
    public final static String getDisplayTimer(long value)
    {
        // Negative values show the INVALID_TIMER text instead of a formatted timer.
        return value < 0 ? INVALID_TIMER : UnitConverter.getTimerConvertor().convertRounded(value);
    }

    
    /**
     * Not usable/visible functions
     */

    private final static long getPrivateSize(Preferences prefs, String key, long def)
    {
        return UnitConverter.getSizeConvertor().convert(prefs, key, def);
    }
    
    private final static long getPrivateTimer(Preferences prefs, String key, long def)
    {
        long timer = UnitConverter.getTimerConvertor().convert(prefs, key, def);
        // A negative converted timer is replaced by def, so neither getTimer variant returns a
        // negative stored value.
        return timer >= 0 ? timer : def;
    }
    
    private final static void putPrivatePercent(Preferences prefs, String key, double value, boolean isPercent)
    {
        if (isPercent)
        {
            // Stored as e.g. "25.0%", which getPercent reads back as 0.25.
            prefs.put(key, value + PERCENT);
        }
        else
        {
            prefs.putDouble(key, value);
        }
    }
    
    private final static boolean isValueUnit(String value, String unit)
    {
        int posUnit = value.length() - unit.length();        
        // True only when value ends with unit and a digit comes just before it: "25%" passes, "%"
        // and "25 %" do not.
        return posUnit > 0 && value.lastIndexOf(unit) == posUnit && Character.isDigit(value.charAt(posUnit - 1));
    }

    private final static double getValueDouble(String value, String unit)
    {
        int posUnit = value.length() - unit.length();
        if (posUnit > 0)
        {
            // Both callers check isValueUnit first, so the text before the unit is never empty
            // here.
            return Double.parseDouble(value.substring(0, posUnit));
        }
        else
        {
            throw new NumberFormatException("Not a valid " + unit +" (double expected for " + value + ")");
        }
    }
}
