/*
 * Keeps wall-clock time as System.nanoTime plus an offset, resyncing on a backward clock step or
 * an error above errorThreshold and reporting wall-clock jumps to the callback. It handles one
 * case differently: when the provider runs ahead and more time has passed since the previous call
 * than the error amounts to, the offset is pulled back in one step instead of by slow catch-up.
 * Other errors above milliThreshold are still slewed at 1 µs per elapsed ms.
 */
package com.ralderen.ultools.time.impl;

import com.ralderen.ultools.time.TimeChangeNotifiable;
import com.ralderen.ultools.time.TimeProvider;

public class GapFixingNanoTimeProvider implements TimeProvider {

    private static final int  ONE_THOUSAND        = 1000;
    private static final long ONE_THOUSAND_L      = 1000L;
    private static final long ONE_MILLION_L       = 1000000L;

    private long              deltaNanosToMillis  = 0;
    private int               microseconds        = 0;
    private long              error               = 0;
    private long              lastMillis          = 0;
    /**
     * Starts at Long.MAX_VALUE so that the first call resyncs.
     */
    private long              lastNanos           = Long.MAX_VALUE;
    private long              catchupCount        = 0;
    private long              catchupStart        = 0;
    /**
     * Sub-millisecond part of the catch-up already applied, in microseconds, kept in 0..999; whole
     * milliseconds are moved into deltaNanosToMillis.
     */
    private int               catchupDone         = 0;

    private final int         milliThreshold;
    private final int         errorThreshold;

    private final TimeChangeNotifiable callback;
    private boolean           callingBack         = false;

    public GapFixingNanoTimeProvider() {
        this(2, 1000, null);
    }

    public GapFixingNanoTimeProvider(int milliThreshold, int errorThreshold, TimeChangeNotifiable callback) {
        this.milliThreshold = milliThreshold;
        this.errorThreshold = errorThreshold;
        this.callback = callback == null ? TimeChangeNotifiable.NOOP_NOTIFIER : callback;
    }

    @Override
    public long currentTimeMillis() {
        // While the callback runs, reports the last reading from saved state instead of sampling,
        // so a callback that reads the time cannot recurse into this logic.
        if (callingBack) {
            return (lastNanos / ONE_THOUSAND_L + catchupDone) / ONE_THOUSAND_L + deltaNanosToMillis;
        }
        long currentNanos = System.nanoTime();
        long currentMillis = System.currentTimeMillis();
        long drift = 0;
        boolean reIndex = false;
        // nanoTime going backward resyncs silently; only a backward wall clock or an oversized
        // error produces a drift to report.
        if (currentNanos < lastNanos) {
            reIndex = true;
        } else if (currentMillis < lastMillis) {
            drift = currentMillis - lastMillis;
            reIndex = true;
        } else {
            error = deltaNanosToMillis - currentMillis + currentNanos / ONE_MILLION_L;
            if (Math.abs(error) > errorThreshold) {
                drift = -error;
                reIndex = true;
            } else {
                // The pending correction, catchupCount/1000 ms, is subtracted so an error already
                // being slewed away does not restart the catch-up.
                if (Math.abs(error - catchupCount / ONE_THOUSAND_L) > milliThreshold) {
                    final long cM2 = System.currentTimeMillis();
                    final long cN2 = System.nanoTime();
                    final long cD2 = deltaNanosToMillis - cM2 + cN2 / ONE_MILLION_L;
                    if (Math.abs(cD2) < Math.abs(error)) {
                        currentMillis = cM2;
                        currentNanos = cN2;
                        error = cD2;
                    }
                    if (Math.abs(error - catchupCount / ONE_THOUSAND_L) > milliThreshold) {
                        // Example: error 4 and 10 ms since the last call: the offset drops by 4
                        // ms, and since more than 4 ms of nanoTime elapsed, the returned value
                        // still does not fall below the previous one.
                        if (error > 0 && currentNanos - lastNanos > error * ONE_MILLION_L) {
                            deltaNanosToMillis -= error;
                            catchupCount = 0;
                        }
                        else {
                            // Otherwise slew: the provider is behind (negative error) or too
                            // little time elapsed; the catch-up counts from the previous call's
                            // nanoTime.
                            catchupCount = error * ONE_THOUSAND_L;
                            catchupStart = lastNanos;
                        }
                    }
                }
            }
        }
        if (reIndex) {
            deltaNanosToMillis = Long.MAX_VALUE;
            // Five paired samples; the smallest wall-minus-nano difference wins.
            for (int i = 0; i < 5; i++) {
                currentNanos = System.nanoTime();
                currentMillis = System.currentTimeMillis();
                if (currentMillis - currentNanos / ONE_MILLION_L < deltaNanosToMillis) {
                    deltaNanosToMillis = currentMillis - currentNanos / ONE_MILLION_L;
                }
            }
            catchupCount = 0;
            catchupDone = 0;
        } else {
            if (catchupCount != 0) {
                // Milliseconds elapsed since catchupStart, applied as that many microseconds of
                // correction and capped at what is pending.
                long c = (currentNanos - catchupStart) / ONE_MILLION_L;
                if (catchupCount > 0) {
                    if (catchupCount < c) {
                        c = catchupCount;
                    }
                    catchupCount -= c;
                    catchupDone -= c;
                    while (catchupDone < 0) {
                        catchupDone += ONE_THOUSAND;
                        deltaNanosToMillis -= 1;
                    }
                } else {
                    if ((-catchupCount) < c) {
                        c = -catchupCount;
                    }
                    catchupCount += c;
                    catchupDone += c;
                    while (catchupDone >= ONE_THOUSAND) {
                        catchupDone -= ONE_THOUSAND;
                        deltaNanosToMillis += 1;
                    }
                }
                catchupStart = currentNanos;
            }
        }
        lastMillis = currentMillis;
        lastNanos = currentNanos;

        final long micros = currentNanos / ONE_THOUSAND_L + catchupDone;
        microseconds = (int) (micros % ONE_THOUSAND_L);
        if (drift != 0) {
            callingBack = true;
            try {
                callback.onChange(drift);
            } finally {
                callingBack = false;
            }
        }
        return micros / ONE_THOUSAND_L + deltaNanosToMillis;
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
