package com.ralderen.fixengine2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Date value printed and parsed as yyyyMMdd in UTC; any time of day is kept in the value but not
 * printed.
 */
public final class UTCDate extends Date {
    
    public UTCDate() {
        
    }
    
    public UTCDate(long date) {
        super(date);
    }
    

    /**
     * Returns a string representation of this date
     * @return a string representation of this date, using <code>yyyyMMdd</code> format
     */
    @Override
    public String toString() {
        // SimpleDateFormat holds mutable state, so every use of the shared formatter locks on it.
        synchronized(formatter) {
            return formatter.format(this);
        }
    }
    
    
    /**
     * Produces a <code>UTCDate</code> object based on a FIX formatted string
     * @param yyyyMMdd a FIX formatted date string
     * @return a <code>UTCDate</code> object based on the provided string
     */
    public static UTCDate valueOf( String yyyyMMdd )
    {
        Date d;
        try
        {
            synchronized(formatter) {
                // Parsing is lenient by default, so "20240230" rolls over into March instead of
                // failing.
                d = formatter.parse( yyyyMMdd );
            }
        }
        catch( ParseException e )
        {
            throw new IllegalArgumentException();
        }

        return new UTCDate( d.getTime() );
    }
    
    
    private static final Calendar calendar =
        new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
    private static final SimpleDateFormat formatter =
        new SimpleDateFormat( "yyyyMMdd" );

    static {
        // Static initializers run in textual order, so both fields are already set here; this
        // makes the formatter work in UTC.
        formatter.setCalendar( calendar );
    }

}
