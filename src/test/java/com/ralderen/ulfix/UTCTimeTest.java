/*
 * Checks that the fixengine2 date and time values format and parse in UTC, and that the Tools and
 * DataType helpers convert and validate field text. Each test builds throwaway Field objects
 * through f and compares the results with the instant T or with literal strings. Strict and
 * lenient parsing are asserted side by side, so a change to either path shows up as a failing
 * assertion. The illegal helper turns an expected IllegalArgumentException into a pass.
 */
package com.ralderen.ulfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import org.junit.Test;

/** fixengine2 date and time values, and the Tools and DataType checks and conversions of field text. */
public class UTCTimeTest {

    private static final long T = 1709210096789L; // 2024-02-29 12:34:56.789 UTC

    /**
     * Wraps a value in a Field under Tag.TEXT so that the helpers below receive plain field text.
     */
    private static Field f(String value) {
        return new Field(Tag.TEXT, value);
    }

    /**
     * Passes only when r throws IllegalArgumentException. The AssertionError from fail is not
     * caught here, so a call that returns normally fails the test, and any other exception type
     * propagates as well.
     */
    private static void illegal(Runnable r) {
        try {
            r.run();
            fail("IllegalArgumentException expected");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void valuesFormatAndParseInUtc() {
        assertEquals("20240229-12:34:56", new UTCTime(T).toString());
        assertEquals("20240229-12:34:56.789", new UTCTime(T).toStringMillis());
        assertEquals(T, UTCTime.valueOf("20240229-12:34:56.789").getTime());
        // Without milliseconds the strict parse yields the whole second, so the result is T minus
        // its 789 ms fraction.
        assertEquals(T - 789, UTCTime.strictValueOf("20240229-12:34:56").getTime());
        assertEquals("20240229", new UTCDate(T).toString());
        assertEquals("12:34:56", new UTCTimeOnly(T).toString());
        // A time-only value counts milliseconds from midnight with no date part: 12*3600000 +
        // 34*60000 + 56*1000 = 45296000.
        assertEquals(45296000L, UTCTimeOnly.valueOf("12:34:56").getTime());

        // Only the strict parse refuses a 13th month; the plain one rolls over.
        assertEquals("20250101-00:00:00", UTCTime.valueOf("20241301-00:00:00").toString());
        illegal(() -> UTCTime.strictValueOf("20241301-00:00:00"));
        // The lenient parse only rolls over out-of-range fields; text too short to hold a
        // timestamp still throws.
        illegal(() -> UTCTime.valueOf("2024"));
        illegal(() -> UTCDate.valueOf("x"));
        illegal(() -> UTCTimeOnly.valueOf("x"));
    }

    @Test
    public void toolsReadTimesFromFields() {
        // The boolean selects strict parsing. With true, the full timestamp including milliseconds
        // comes back as exactly T.
        assertEquals(T, Tools.utcTimestampToUTCTime(f("20240229-12:34:56.789"), true).getTime());
        // With false, month 13 rolls over into the next January, the same as the plain
        // UTCTime.valueOf.
        assertEquals("20250101-00:00:00", Tools.utcTimestampToUTCTime(f("20241301-00:00:00"), false).toString());
        // Three texts the strict parse must refuse: an impossible month, a non-digit in the
        // seconds, and a one-digit millisecond fraction. Each must raise
        // IncorrectDataFormatException, and the fail message names the offending text.
        for (String bad : new String[] { "20241301-00:00:00", "20240229-12:34:5x", "20240229-12:34:56.7" }) {
            try {
                Tools.utcTimestampToUTCTime(f(bad), true);
                fail(bad);
            } catch (IncorrectDataFormatException expected) {
            }
        }
        assertEquals("12:34:56", Tools.utcTimeOnlyToUTCTimeOnly(f("12:34:56"), true).toString());
        assertEquals("20240229", Tools.utcDateOnlyToUTCDate(f("20240229"), true).toString());
        try {
            // 2024 is a leap year, so 29 February passes while the 30th is refused under strict
            // parsing.
            Tools.utcDateOnlyToUTCDate(f("20240230"), true);
            fail();
        } catch (IncorrectDataFormatException expected) {
        }
    }

    @Test
    public void toolsConvertFieldTextBothWays() {
        // Leading zeros go and the sign stays ("-007" becomes "-7"). Floats lose leading and
        // trailing zeros but keep one zero before the point ("00.5" becomes "0.5"), and they drop
        // the point when nothing is left after it ("5.00" becomes "5").
        assertEquals("-7", Tools.intToULString(f("-007")));
        assertEquals("7.5", Tools.floatToULString(f("007.500")));
        assertEquals("0.5", Tools.floatToULString(f("00.5")));
        assertEquals("5", Tools.floatToULString(f("5.00")));
        assertEquals("yes", Tools.booleanToULString(f("Y")));
        // Timestamps become 17 digits, yyyyMMddHHmmssSSS, and a missing fraction is padded with
        // "000". Time-only values become 9 digits.
        assertEquals("20240229123456789", Tools.utcTimestampToULString(f("20240229-12:34:56.789")));
        assertEquals("20240229123456000", Tools.utcTimestampToULString(f("20240229-12:34:56")));
        assertEquals("123456000", Tools.utcTimeOnlyToULString(f("12:34:56")));

        // In the reverse direction, the boolean decides whether milliseconds are written. Text too
        // short for a timestamp yields null instead of throwing.
        assertEquals("20240229-12:34:56.789", Tools.ulStringToUTCTimestamp("20240229123456789", true));
        assertEquals("20240229-12:34:56", Tools.ulStringToUTCTimestamp("20240229123456789", false));
        assertNull(Tools.ulStringToUTCTimestamp("2024", true));
        // Six digits without milliseconds still gain ".000" when milliseconds are requested.
        assertEquals("12:34:56.000", Tools.ulStringToUTCTimeOnly("123456", true));
        assertEquals("Y", Tools.ulStringToBoolean("yes"));
    }

    @Test
    public void dataTypesRecogniseFieldText() {
        // Leading zeros and a minus sign are allowed in ints, but a decimal point is not.
        assertTrue(DataType.isInt(f("-0042")));
        assertFalse(DataType.isInt(f("4.2")));
        assertTrue(DataType.isFloat(f("-4.20")));
        assertFalse(DataType.isFloat(f("4..2")));
        assertTrue(DataType.isChar(f("x")));
        assertFalse(DataType.isChar(f("xy")));
        // Booleans are case-sensitive: uppercase "N" is accepted, lowercase "y" is not.
        assertTrue(DataType.isBoolean(f("N")));
        assertFalse(DataType.isBoolean(f("y")));
        // Month-year is yyyyMM with a month from 1 to 12.
        assertTrue(DataType.isMonthYear(f("202412")));
        assertFalse(DataType.isMonthYear(f("202413")));
        assertTrue(DataType.isUTCTimestamp(f("20240229-12:34:56.789")));
        // Date and time must be joined by "-", not by a space.
        assertFalse(DataType.isUTCTimestamp(f("20240229 12:34:56")));
        assertTrue(DataType.isUTCTimeOnly(f("12:34:56")));
        // Hours stop at 23 and minutes at 59, yet a seconds value of 60 is accepted.
        assertFalse(DataType.isUTCTimeOnly(f("24:34:56")));
        assertFalse(DataType.isUTCTimeOnly(f("12:60:00")));
        assertTrue(DataType.isUTCTimeOnly(f("23:59:60")));
        assertTrue(DataType.isUTCDateOnly(f("20240229")));
        // A date needs all eight digits.
        assertFalse(DataType.isUTCDateOnly(f("2024022")));
    }
}
