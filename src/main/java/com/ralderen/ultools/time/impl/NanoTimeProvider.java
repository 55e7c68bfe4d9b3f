/*
 * Returns System.nanoTime converted to milliseconds plus an offset taken from
 * System.currentTimeMillis on the first call, so later wall-clock changes do not move it; getError
 * then shows how far the wall clock has moved from it.
 */
package com.ralderen.ultools.time.impl;

import com.ralderen.ultools.time.TimeProvider;

public class NanoTimeProvider implements TimeProvider {

    private long deltaNanosToMillis   = 0;
    private long deltaNanoReference   = Long.MAX_VALUE;
    private int  microseconds         = 0;
    private long error                = 0;

    @Override
    public long currentTimeMillis() {
        final long currentMillis = System.currentTimeMillis();
        final long currentNanos = System.nanoTime();
        // Measured before re-syncing; zero on the first call, before any offset is set.
        error = deltaNanoReference == Long.MAX_VALUE ? 0 : deltaNanosToMillis - currentMillis + currentNanos / 1000000;
        // The offset is retaken only if nanoTime is below the nanoTime of the last sync.
        if (currentNanos < deltaNanoReference) {
            deltaNanosToMillis = currentMillis - currentNanos / 1000000;
            deltaNanoReference = currentNanos;
        }
        microseconds = (int) ((currentNanos / 1000) % 1000);
        return currentNanos / 1000000 + deltaNanosToMillis;
    }

    @Override
    public int getMicroseconds() {
        return microseconds;
    }

    @Override
    public boolean supportsMicrosecond() {
        return true;
    }

    @Override
    public long getError() {
        return error;
    }
}
