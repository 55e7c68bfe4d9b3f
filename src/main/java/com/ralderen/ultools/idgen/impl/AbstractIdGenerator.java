/*
 * Produces text ids from a prefix, an optional time part and a counter that rolls over at a fixed
 * digit count. The two public constructors choose the mode: a raw millisecond time stamp, or the
 * prefix with "$DATE" replaced by the yyyyMMdd date (or by nothing when putDate is false). Both
 * public constructors reach one private constructor that precomputes the counter's wrap value.
 * Subclasses call generateId, which guards the counter with the object's monitor.
 */
package com.ralderen.ultools.idgen.impl;

import com.ralderen.ultools.idgen.IdGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Builds ids as prefix + time stamp + separator + counter. The time stamp is the current time in
 * milliseconds (hexadecimal or decimal, kept to its last timestampLength digits) or, in the
 * formatted form, the date that replaces "$DATE" in the prefix. The counter wraps once it would
 * need more than counterLength digits.
 */
public abstract class AbstractIdGenerator implements IdGenerator {

    private static final String DATE_KEYWORD = "$DATE";

    private final String prefix;

    private final String separator;

    private final boolean formatted;

    private final boolean putDate;

    private final int timestampLength;

    private final boolean timestampHexa;

    private final int counterLength;

    private final boolean counterHexa;

    private final long counterModulo;

    private long counter = 0;

    public AbstractIdGenerator(String prefix, int timestampLength, boolean timestampHexa, String separator, int counterLength, boolean counterHexa) {
        this(prefix, false, false, timestampLength, timestampHexa, separator, counterLength, counterHexa);
    }

    public AbstractIdGenerator(String prefix, boolean putDate, String separator, int counterLength, boolean counterHexa) {
        this(prefix, true, putDate, 0, false, separator, counterLength, counterHexa);
    }

    private AbstractIdGenerator(String prefix, boolean formatted, boolean putDate, int timestampLength, boolean timestampHexa, String separator, int counterLength, boolean counterHexa) {
        this.prefix = (prefix != null) ? prefix : "";
        this.separator = (separator != null) ? separator : "";
        this.formatted = formatted;
        this.putDate = putDate;
        this.timestampLength = timestampLength;
        this.timestampHexa = timestampHexa;
        this.counterLength = counterLength;
        this.counterHexa = counterHexa;
        // The wrap value is base^counterLength. For example, 4 decimal digits give 10000, so
        // values run 0..9999 and the 10001st id restarts at 0. A length of 0 or less leaves
        // Long.MAX_VALUE, and the counter is printed unpadded.
        long modulo = (counterLength > 0) ? 1 : Long.MAX_VALUE;
        // Stops before the product could overflow a long; a larger length keeps the last power
        // reached.
        for (int i = 0; i < counterLength && modulo < Long.MAX_VALUE / 16; i++) {
            modulo *= counterHexa ? 16 : 10;
        }
        this.counterModulo = modulo;
    }

    protected synchronized String generateId() {
        return generateId2();
    }

    /**
     * Not synchronized, unlike generateId; calls from several threads need outside locking to keep
     * counter values distinct.
     */
    protected String generateId2() {
        long value = counter;
        // The value is read before the increment, so the first id uses 0.
        counter = (counter + 1) % counterModulo;
        StringBuilder id = new StringBuilder();
        if (formatted) {
            String date = putDate ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : "";
            id.append(prefix.replace(DATE_KEYWORD, date));
        } else {
            id.append(prefix);
            long now = System.currentTimeMillis();
            // With timestampLength 6 in decimal, a time of 9876543210 gives "543210".
            id.append(fit(timestampHexa ? Long.toHexString(now) : Long.toString(now), timestampLength));
        }
        id.append(separator);
        id.append(fit(counterHexa ? Long.toHexString(value) : Long.toString(value), counterLength));
        return id.toString();
    }

    /** Pads with zeros on the left, or keeps the last length digits. */
    private static String fit(String digits, int length) {
        if (length <= 0) {
            return digits;
        }
        // fit("7", 4) gives "0007"; fit("12345", 3) gives "345".
        if (digits.length() > length) {
            return digits.substring(digits.length() - length);
        }
        StringBuilder padded = new StringBuilder(length);
        for (int i = digits.length(); i < length; i++) {
            padded.append('0');
        }
        return padded.append(digits).toString();
    }
}
