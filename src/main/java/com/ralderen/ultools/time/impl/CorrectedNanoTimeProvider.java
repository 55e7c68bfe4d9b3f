/*
 * Serves wall-clock milliseconds, with a microsecond excess, by adding a stored offset to
 * System.nanoTime, so readings advance smoothly between syncs. Each call compares that reading
 * with System.currentTimeMillis: a backward step of either clock, or an error above
 * errorThreshold, resyncs the offset at once, while a smaller error above milliThreshold is slewed
 * away gradually. Drift goes to the callback only when the wall clock stepped back or the error
 * passed errorThreshold.
 */
package com.ralderen.ultools.time.impl;

import com.ralderen.ultools.time.TimeChangeNotifiable;
import com.ralderen.ultools.time.TimeProvider;

public class CorrectedNanoTimeProvider implements TimeProvider {

    private static final int  ONE_THOUSAND        = 1000;
    private static final long ONE_THOUSAND_L      = 1000L;
    private static final long ONE_MILLION_L       = 1000000L;

    /**
     * Offset in ms added to nanoTime/1,000,000; error is this reading minus the wall clock,
     * positive when the provider runs ahead.
     */
    private long              deltaNanosToMillis  = 0;
    private int               microseconds        = 0;
    private long              error               = 0;
    private long              lastMillis          = 0;
    /**
     * Long.MAX_VALUE forces the first call into a resync, with no drift reported.
     */
    private long              lastNanos           = Long.MAX_VALUE;
    /**
     * catchupCount is the correction still pending in microseconds (error in ms times 1000);
     * catchupDone holds the applied part below one millisecond, kept in 0..999.
     */
    private long              catchupCount        = 0;
    private long              catchupStart        = 0;
    private int               catchupDone         = 0;

    private final int         milliThreshold;
    private final int         errorThreshold;

    private final TimeChangeNotifiable callback;
    /**
     * Set while the callback runs; a re-entrant currentTimeMillis from the callback then returns
     * the last computed reading without sampling or changing state.
     */
    private boolean           callingBack         = false;

    public CorrectedNanoTimeProvider() {
        this(2, 1000, null);
    }

    public CorrectedNanoTimeProvider(int milliThreshold, int errorThreshold, TimeChangeNotifiable callback) {
        this.milliThreshold = milliThreshold;
        this.errorThreshold = errorThreshold;
        this.callback = callback == null ? TimeChangeNotifiable.NOOP_NOTIFIER : callback;
    }

    @Override
    public long currentTimeMillis() {
        if (callingBack) {
            return (lastNanos / ONE_THOUSAND_L + catchupDone) / ONE_THOUSAND_L + deltaNanosToMillis;
        }
        long currentNanos = System.nanoTime();
        long currentMillis = System.currentTimeMillis();
        long drift = 0;
        boolean reIndex = false;
        if (currentNanos < lastNanos) {
            reIndex = true;
        } else if (currentMillis < lastMillis) {
            drift = currentMillis - lastMillis;
            reIndex = true;
        } else {
            // Example: offset 100, wall 5,003 and nanoTime 4,900,000,000 give 100 - 5,003 + 4,900
            // = -3, a provider 3 ms behind.
            error = deltaNanosToMillis - currentMillis + currentNanos / ONE_MILLION_L;
            if (Math.abs(error) > errorThreshold) {
                drift = -error;
                reIndex = true;
            } else {
                // Acts only when the error differs from the correction already pending by more
                // than milliThreshold; a second sample is taken and the one with the smaller error
                // kept, so a single slow read is less likely to start a catch-up.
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
                        catchupCount = error * ONE_THOUSAND_L;
                        catchupStart = lastNanos;
                    }
                }
            }
        }
        if (reIndex) {
            deltaNanosToMillis = Long.MAX_VALUE;
            // Keeps the smallest wall-minus-nano offset of five samples.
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
                // Slews 1 µs per elapsed ms: with error 3, catchupCount is 3000; after 500 ms c is
                // 500, catchupCount falls to 2500 and catchupDone goes to -500, then to 500 with
                // the offset lowered by 1 ms, a net -0.5 ms.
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
            // The callback runs after state is saved, so a re-entrant call sees this reading.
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
