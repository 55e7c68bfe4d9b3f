/*
 * Passes System.currentTimeMillis straight through, with no microsecond part and a constant zero
 * error, since it is itself the reference clock.
 */
package com.ralderen.ultools.time.impl;

import com.ralderen.ultools.time.TimeProvider;

public class SystemTimeProvider implements TimeProvider {

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public int getMicroseconds() {
        return 0;
    }

    @Override
    public boolean supportsMicrosecond() {
        return false;
    }

    @Override
    public long getError() {
        return 0;
    }

}
