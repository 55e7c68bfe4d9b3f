package com.ralderen.fixengine2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A UTC time only object
 */
public final class UTCTimeOnly extends Date {
    /**
     * Builds a <code>UTCTimeOnly</code> object representing the current time
     */
    public UTCTimeOnly() {
    }

    /**
     * Builds a <code>UTCTimeOnly</code> object with the provided time 
     * @param time a time same as one returned by <code>System.currentTimeMillis()</code>
     */
    public UTCTimeOnly( long time ) {
        super( time );
    }

    /**
     * Returns a string representation of this time
     * @return a string representation of this time, using <code>HH:mm:ss</code> format
     */
    @Override
    public String toString() {
        // The formatter is shared and mutable, so every use locks on it.
        synchronized(formatter) {
            // Only the time of day is printed; the date part is dropped.
            return formatter.format( this );
        }
    }

    /**
     * Produces a <code>UTCTimeOnly</code> object based on a FIX formatted string
     * @param HHmmss a FIX formatted time string
     * @return a <code>UTCTimeOnly</code> object based on the provided string
     */
    public static UTCTimeOnly valueOf( String HHmmss )
    {
        Date d;        
        try
        {
            synchronized(formatter) {
                // The parsed value falls on 1970-01-01 UTC, e.g. "12:30:00" gives 45,000,000 ms.
                d = formatter.parse( HHmmss );
            }
        }
        catch( ParseException e )
        {
            // The ParseException is dropped; callers get an IllegalArgumentException with no
            // message.
            throw new IllegalArgumentException();
        }

        return new UTCTimeOnly( d.getTime() );
    }

    private static final Calendar calendar =
        new GregorianCalendar( TimeZone.getTimeZone( "UTC" ) );
    private static final SimpleDateFormat formatter =
        new SimpleDateFormat( "HH:mm:ss" );

    static {
        // Runs after calendar and formatter are set, because of textual order; makes formatting
        // and parsing use UTC.
        formatter.setCalendar( calendar );
    }
}
