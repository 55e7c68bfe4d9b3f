/*
 * Converts between instants and FIX-style timestamp text of the form yyyyMMdd-HH:mm:ss, with or
 * without milliseconds, in UTC or the JVM's default time zone. Each format/parse method takes a
 * per-thread SimpleDateFormat from one of six ThreadLocal holders, so no locking is needed.
 * Parsers choose the second or millisecond formatter by input length and turn any failure into an
 * IllegalArgumentException.
 */
package com.ralderen.fixengine2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class UTCTime extends Date {
    /**
     * Inherits Date's no-arg behaviour, so the value is the current time.
     */
    public UTCTime()
    {
    }

    public UTCTime( long date )
    {
        super( date );
    }

    /**
     * Copies only the millisecond instant; a UTCDate from UTCDate.valueOf is midnight UTC of that
     * day, so this prints as HH:mm:ss 00:00:00 in UTC.
     */
    public UTCTime( UTCDate date )
    {
        this( date.getTime() );
    }

    @Override
    public String toString()
    {
        return utcFormatter.get().format( this );
    }

    public String toStringMillis()
    {
        return utcFormatterMillis.get().format( this );
    }

    /**
     * The locale formatters never set a time zone, so they use the JVM default zone and the same
     * instant can print differently on hosts with different zones.
     */
    public String toStringLocale()
    {
        return localeFormatter.get().format( this );
    }

    public String toStringLocaleMillis()
    {
        return localeFormatterMillis.get().format( this );
    }

    /**
     * A 17-character input uses the seconds formatter, while 21 or more uses the millisecond one.
     * Lenient parsing rolls out-of-range fields over, for example hour 25 into the next day, and
     * text after the matched pattern is ignored. A null input fails on length() and is reported as
     * IllegalArgumentException, like a parse error.
     */
    public static UTCTime valueOf( String yyyyMMddHHmmss )
    {
        try
        {
            return new UTCTime(
                    ( yyyyMMddHHmmss.length() >= utcMillisLength ? utcFormatterMillis : utcFormatter ).get()
                            .parse( yyyyMMddHHmmss ).getTime() );
        }
        catch( Exception ex )
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Same length rule as valueOf, but the non-lenient formatters reject out-of-range fields
     * instead of rolling them over.
     */
    public static UTCTime strictValueOf( String yyyyMMddHHmmss )
    {
        try
        {
            return new UTCTime(
                    (yyyyMMddHHmmss.length() >= utcStrictMillisLength ? utcStrictFormatterMillis : utcStrictFormatter).get()
                            .parse( yyyyMMddHHmmss ).getTime( ) );
        }
        catch( Exception ex )
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The text is read as wall-clock time in the JVM default zone.
     */
    public static UTCTime localeValueOf( String yyyyMMddHHmmss )
    {
        try
        {
            return new UTCTime(
                    ( yyyyMMddHHmmss.length() >= localeMillisLength ? localeFormatterMillis : localeFormatter ).get()
                            .parse( yyyyMMddHHmmss ).getTime() );
        }
        catch( Exception ex )
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * SimpleDateFormat holds mutable parse state, so each thread gets its own instance, created on
     * first get().
     */
    private static final ThreadLocal< SimpleDateFormat > utcFormatter =
        new ThreadLocal< SimpleDateFormat >() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd-HH:mm:ss" );
                formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                return formatter;
            };
        };

    private static final ThreadLocal< SimpleDateFormat > utcFormatterMillis =
        new ThreadLocal< SimpleDateFormat >() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd-HH:mm:ss.SSS" );
                formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                return formatter;
            };
        };

    private static final ThreadLocal< SimpleDateFormat > utcStrictFormatter =
            new ThreadLocal< SimpleDateFormat >( )
            {
                @Override
                protected SimpleDateFormat initialValue( )
                {
                    SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd-HH:mm:ss" );
                    formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                    formatter.setLenient( false );
                    return formatter;
                };
            };

    private static final ThreadLocal< SimpleDateFormat > utcStrictFormatterMillis =
            new ThreadLocal< SimpleDateFormat >( )
            {
                @Override
                protected SimpleDateFormat initialValue( )
                {
                    SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd-HH:mm:ss.SSS" );
                    formatter.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
                    formatter.setLenient( false );
                    return formatter;
                };
            };

    private static final ThreadLocal< SimpleDateFormat > localeFormatter =
        new ThreadLocal< SimpleDateFormat >() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd-HH:mm:ss" );
                return formatter;
            };
        };

    private static final ThreadLocal< SimpleDateFormat > localeFormatterMillis =
        new ThreadLocal< SimpleDateFormat >() {
            @Override
            protected SimpleDateFormat initialValue() {
                SimpleDateFormat formatter = new SimpleDateFormat( "yyyyMMdd-HH:mm:ss.SSS" );
                return formatter;
            };
        };

    // Inputs at least as long as the millisecond pattern are parsed with the millisecond formatter
    private static final int utcMillisLength = utcFormatterMillis.get().toPattern().length();
    /**
     * These initializers call get() on the holders, so they must stay declared after them; moved
     * above, static initialization would meet a null holder.
     */
    private static final int utcStrictMillisLength = utcStrictFormatterMillis.get( ).toPattern( ).length( );
    private static final int localeMillisLength = localeFormatterMillis.get().toPattern().length();
}
