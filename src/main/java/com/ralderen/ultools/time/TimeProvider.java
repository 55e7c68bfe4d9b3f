package com.ralderen.ultools.time;

/**
 * Source of wall-clock milliseconds. getMicroseconds is the sub-millisecond part, 0 to 999 for the
 * nano providers and always 0 without microsecond support.
 */
public interface TimeProvider {

    /**
     * Get the system's current time
     * 
     * @return the system's current time in milliseconds
     */
    public long currentTimeMillis();

    /**
     * checks if the implementation supports microsecond precision
     * 
     * @return true if microseconds are supported, false otherwise
     */
    public boolean supportsMicrosecond();

    /**
     * The current microsecond excess
     * 
     * @return the microsecond excess
     */
    public int getMicroseconds();

    /**
     * Get the difference between the system's clock and this provider.
     * 
     * @return the difference in milliseconds
     */
    public long getError();

}
