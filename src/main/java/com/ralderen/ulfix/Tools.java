/*
 * Converts field values between their raw byte form and a plain string form, and parses timestamp,
 * time-only and date-only fields into UTCTime, UTCTimeOnly and UTCDate objects. Every Field-based
 * method first picks its byte source the same way: it uses fieldValue2 when that is non-null, and
 * otherwise uses fieldValue1.array, with fieldValue1.start added to beginOffset; it then reads
 * from that position. The ...ToULString methods compact the bytes by stripping signs' leading
 * zeros, separators and trailing fraction zeros, or by padding milliseconds, while the
 * ulStringTo... methods rebuild the separated layout from such strings. The parsers check each
 * digit and separator by hand, then compute the instant through a per-thread UTC calendar.
 */
package com.ralderen.ulfix;

import com.ralderen.fixengine2.UTCDate;
import com.ralderen.fixengine2.UTCTime;
import com.ralderen.fixengine2.UTCTimeOnly;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Tools {

	/**
	 * booleanToULString returns these words, while ulStringToBoolean reads back only the first
	 * character of its input.
	 */
	private static final String YES = "yes";
	private static final String NO = "no";

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");
	/**
	 * Each thread gets its own UTC GregorianCalendar because a Calendar is mutable; the parsers
	 * reuse it across calls and clear it before each use.
	 */
	private static final ThreadLocal CALENDAR = new ThreadLocal() {
		protected Calendar initialValue() {
			return new GregorianCalendar(UTC);
		}
	};

	/***
	 * tool method that returns bytes without charset conversion
	 */
	public static final byte[] getBytes(String s) {
		// Maps each char to one byte by keeping only its low 8 bits, so 'A' (65) becomes 65, and
		// any char above 255 loses its upper bits; null in gives null out.
		if (s == null)
			return null;
		int size = s.length();
		byte[] result = new byte[size];
		for (int i = 0; i < size; i++) {
			result[i] = (byte) s.charAt(i);
		}
		return result;
	}

	/***
	 * tool method that returns a String without charset conversion
	 */
	public static final String getString(byte[] bytes, int off, int len) {
		if (bytes == null)
			return null;
		// Reads bytes[off] through bytes[off + len - 1]; off is advanced only locally.
		char[] cs = new char[len];
		for (int i = 0; i < len; i++) {
			cs[i] = (char) bytes[off++];
			// Casting a byte to char sign-extends it, so byte -23 first becomes 0xFFE9; masking
			// with 0xff restores 233, which keeps the mapping byte-for-char with getBytes.
			cs[i] &= 0xff;
		}
		return new String(cs);
	}

	public static final String getString(byte[] bytes) {
		// Unlike the three-argument form, a null array throws NullPointerException here, because
		// bytes.length is evaluated before that null check runs.
		return getString(bytes, 0, bytes.length);
	}

	/** Returns an array of bytes containing the contents of file. */
	public static byte[] getBytesFromFile(String file) throws IOException {
		return getBytesFromFile(new File(file));
	}

	/** Returns an array of bytes containing the contents of file. */
	public static byte[] getBytesFromFile(File file) throws IOException {
		// The stream opened here is closed by the stream overload, and file.length() sizes the
		// buffer.
		return getBytesFromFile(new FileInputStream(file), file.length());
	}

	/** Returns an array of bytes contained in an input stream. */
	public static byte[] getBytesFromFile(InputStream is, long length) throws IOException {
		// The buffer is sized up front from length; read returns -1 at end of stream, which ends
		// the loop, so a stream shorter than length leaves the remaining bytes zero.
		byte[] bytes = new byte[(int) length];
		int offset = 0;
		int numRead = 0;
		try {
			while (offset < bytes.length && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
				offset += numRead;
			}
		} finally {
			// Closing in finally releases the stream even when a read throws.
			is.close();
		}
		return bytes;
	}

	/**
	 * Drops a leading '-' only to re-emit it, then strips leading zeros while always keeping the
	 * last digit. b1 holds the current byte while bi already points past it, so the zero loop
	 * stops with the last byte still in b1. For example, "-007" gives "-7" and "000" gives "0".
	 */
	public static final String intToULString(Field f) {
		StringBuilder sb = new StringBuilder(f.valueLength);
		byte[] bs = null;
		int bi = f.beginOffset;
		int ei = f.beginOffset + f.valueLength;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
			ei += f.fieldValue1.start;
		}
		byte b1 = bs[bi++];
		if (b1 == '-') {
			sb.append('-');
			b1 = bs[bi++];
		}
		while ((b1 == '0') && (bi < ei)) {
			b1 = bs[bi++];
		}
		while (bi < ei) {
			sb.append((char) b1);
			b1 = bs[bi++];
		}
		// Because of the one-byte lookahead, the final byte is still pending in b1 when the loop
		// ends.
		sb.append((char) b1);
		return sb.toString();
	}

	/**
	 * Normalises a decimal the same way as intToULString and also trims the fraction. For example,
	 * "00.500" gives "0.5" and "12.000" gives "12".
	 */
	public static final String floatToULString(Field f) {
		StringBuilder sb = new StringBuilder(f.valueLength);
		byte[] bs = null;
		int bi = f.beginOffset;
		int ei = f.beginOffset + f.valueLength;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
			ei += f.fieldValue1.start;
		}
		byte b1 = bs[bi++];
		if (b1 == '-') {
			sb.append('-');
			b1 = bs[bi++];
		}
		while ((b1 == '0') && (bi < ei)) {
			b1 = bs[bi++];
		}
		// An all-zero integer part leaves b1 on the point, so a single "0" is written in front of
		// the fraction.
		if (b1 == '.') {
			sb.append('0');
		}
		while (bi < ei) {
			if (b1 == '.') {
				// Pulls ei back over trailing zeros. If nothing is left after the point, the point
				// is not appended, and the check at the end skips the pending '.'.
				while (bs[ei - 1] == '0' && bi < ei)
					ei--;
				if (bi < ei) {
					sb.append('.');
					b1 = bs[bi++];
				}
			} else {
				sb.append((char) b1);
				b1 = bs[bi++];
			}
		}
		if (b1 != '.') {
			sb.append((char) b1);
		}
		return sb.toString();
	}

	/**
	 * Returns only the first byte of the value as a one-character string.
	 */
	public static final String charToULString(Field f) {
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		return String.valueOf((char) bs[bi]);
	}

	/**
	 * Only an uppercase 'Y' maps to "yes"; any other byte maps to "no".
	 */
	public static final String booleanToULString(Field f) {
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		if (bs[bi] == 'Y') {
			return YES;
		} else {
			return NO;
		}
	}

	public static final String stringToULString(Field f) {
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		// Reads valueLength bytes from the resolved start with the byte-per-char mapping.
		return getString(bs, bi, f.valueLength);
	}

	public static final String monthYearToULString(Field f) {
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		// Always reads exactly six bytes, whatever valueLength says.
		return getString(bs, bi, 6);
	}

	/**
	 * Expects the layout YYYYMMDD-HH:MM:SS, optionally followed by .sss, and returns the digits
	 * alone. The bytes '-', ':' and '.' are skipped without checking them, so "YYYYMMDD-HH:MM:SS"
	 * becomes "YYYYMMDDHHMMSS000".
	 */
	public static final String utcTimestampToULString(Field f) {
		StringBuilder sb = new StringBuilder(17);
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		sb.append((char) bs[bi++]); // year
		sb.append((char) bs[bi++]); // year
		sb.append((char) bs[bi++]); // year
		sb.append((char) bs[bi++]); // year
		sb.append((char) bs[bi++]); // month
		sb.append((char) bs[bi++]); // month
		sb.append((char) bs[bi++]); // day
		sb.append((char) bs[bi++]); // day
		bi++; // -
		sb.append((char) bs[bi++]); // hour
		sb.append((char) bs[bi++]); // hour
		bi++; // :
		sb.append((char) bs[bi++]); // minute
		sb.append((char) bs[bi++]); // minute
		bi++; // :
		sb.append((char) bs[bi++]); // second
		sb.append((char) bs[bi++]); // second
		// Any length over 17 is taken to carry the three-digit fraction; otherwise "000" is
		// appended, so the result always has 17 characters.
		if (f.valueLength > 17) {
			bi++; // .
			sb.append((char) bs[bi++]); // millisecond
			sb.append((char) bs[bi++]); // millisecond
			sb.append((char) bs[bi++]); // millisecond
		} else {
			sb.append("000");
		}
		return sb.toString();
	}

	public static final String utcDateOnlyToULString(Field f) {
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		// Always reads exactly eight bytes, whatever valueLength says.
		return getString(bs, bi, 8);
	}

	public static final String utcTimeOnlyToULString(Field f) {
		// Expects HH:MM:SS, optionally followed by .sss, and returns nine digits. For example,
		// "12:30:45" gives "123045000" and "12:30:45.678" gives "123045678".
		StringBuilder sb = new StringBuilder(9);
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		sb.append((char) bs[bi++]); // hour
		sb.append((char) bs[bi++]); // hour
		bi++; // :
		sb.append((char) bs[bi++]); // minute
		sb.append((char) bs[bi++]); // minute
		bi++; // :
		sb.append((char) bs[bi++]); // second
		sb.append((char) bs[bi++]); // second
		if (f.valueLength > 8) {
			bi++; // .
			sb.append((char) bs[bi++]); // millisecond
			sb.append((char) bs[bi++]); // millisecond
			sb.append((char) bs[bi++]); // millisecond
		} else {
			sb.append("000");
		}
		return sb.toString();
	}

	public static final String ulStringToInt(String value) {
		return value;
	}

	public static final String ulStringToFloat(String value) {
		return value;
	}

	public static final String ulStringToChar(String value) {
		return value;
	}

	public static final String ulStringToBoolean(String value) {
		if (value == null)
			return null;
		// Only a lowercase 'y' in the first position gives "Y"; every other first character gives
		// "N".
		return (value.charAt(0) == 'y') ? "Y" : "N";
	}

	public static final String ulStringToString(String value) {
		return value;
	}

	public static final String ulStringToMonthYear(String value) {
		return value;
	}

	public static final String ulStringToUTCTimestamp(String value, boolean millis) {
		// Inverse of utcTimestampToULString: it needs at least 14 characters and returns null
		// otherwise. It reinserts '-' and ':', so "YYYYMMDDHHMMSS" becomes "YYYYMMDD-HH:MM:SS".
		if ((value == null) || (value.length() < 14))
			return null;
		StringBuilder sb = new StringBuilder(21);
		sb.append(value.charAt(0)); // year
		sb.append(value.charAt(1)); // year
		sb.append(value.charAt(2)); // year
		sb.append(value.charAt(3)); // year
		sb.append(value.charAt(4)); // month
		sb.append(value.charAt(5)); // month
		sb.append(value.charAt(6)); // day
		sb.append(value.charAt(7)); // day
		sb.append('-');
		sb.append(value.charAt(8)); // hour
		sb.append(value.charAt(9)); // hour
		sb.append(':');
		sb.append(value.charAt(10)); // minute
		sb.append(value.charAt(11)); // minute
		sb.append(':');
		sb.append(value.charAt(12)); // second
		sb.append(value.charAt(13)); // second
		// With millis set, a ".sss" fraction is always written: it comes from characters 14 to 16
		// when present, and is otherwise ".000". Without millis, any fraction in the input is
		// dropped.
		if (millis) {
			sb.append('.');
			if (value.length() >= 17) {
				sb.append(value.charAt(14)); // millisecond
				sb.append(value.charAt(15)); // millisecond
				sb.append(value.charAt(16)); // millisecond
			} else {
				sb.append("000");
			}
		}
		return sb.toString();
	}

	public static final String ulStringToUTCDateOnly(String value) {
		return value;
	}

	public static final String ulStringToUTCTimeOnly(String value, boolean millis) {
		// Needs at least six characters and returns null otherwise. For example, "123045678" gives
		// "12:30:45.678" with millis set and "12:30:45" without it, while "123045" with millis set
		// gives "12:30:45.000".
		if ((value == null) || (value.length() < 6))
			return null;
		StringBuilder sb = new StringBuilder(21);
		sb.append(value.charAt(0)); // hour
		sb.append(value.charAt(1)); // hour
		sb.append(':');
		sb.append(value.charAt(2)); // minute
		sb.append(value.charAt(3)); // minute
		sb.append(':');
		sb.append(value.charAt(4)); // second
		sb.append(value.charAt(5)); // second
		if (millis) {
			sb.append('.');
			if (value.length() >= 9) {
				sb.append(value.charAt(6)); // millisecond
				sb.append(value.charAt(7)); // millisecond
				sb.append(value.charAt(8)); // millisecond
			} else {
				sb.append("000");
			}
		}
		return sb.toString();
	}

	/**
	 * Accepts only lengths 17 and 21: shorter values fail here, and lengths 18 to 20 or above 21
	 * fail after the seconds. Digits are built up by place value, so the year digits 3,0,7,1 give
	 * 3000 + 0 + 70 + 1 = 3071. The error names "UTCTimeStrict" or "UTCTime" depending on strict.
	 */
	public static final UTCTime utcTimestampToUTCTime(Field f, boolean strict) {
		if (f.valueLength < 17)
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		byte b;
		int year = 0;
		int month = 0;
		int day = 0;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += 1000 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += 100 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			month = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			month += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			day = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			day += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if (b != '-') {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			hour = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			hour += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if (b != ':') {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			minute = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			minute += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if (b != ':') {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			second = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			second += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		// A 21-byte value must carry '.' and three digits; for example ".045" gives 0 + 40 + 5 =
		// 45 milliseconds.
		if (f.valueLength == 21) {
			b = bs[bi++];
			if (b != '.') {
				throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
			}
			b = bs[bi++];
			if ((b >= '0') && (b <= '9')) {
				millisecond = 100 * (b - '0');
			} else {
				throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
			}
			b = bs[bi++];
			if ((b >= '0') && (b <= '9')) {
				millisecond += 10 * (b - '0');
			} else {
				throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
			}
			b = bs[bi++];
			if ((b >= '0') && (b <= '9')) {
				millisecond += (b - '0');
			} else {
				throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
			}
		} else if (f.valueLength != 17) { // extra chars
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
		try {
			Calendar calendar = (Calendar) CALENDAR.get();
			// Strict mode makes the calendar non-lenient, so out-of-range fields such as month 13
			// throw when getTimeInMillis computes the time, and the catch turns that into
			// IncorrectDataFormatException. In lenient mode, month 13 rolls over into January of
			// the next year instead.
			calendar.setLenient(!strict);
			// Clearing resets every field, so values left by an earlier parse on this thread
			// cannot leak into this one.
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			// Calendar.MONTH is zero-based, so the month as written is shifted down by one.
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DATE, day);
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);
			calendar.set(Calendar.MILLISECOND, millisecond);
			return new UTCTime(calendar.getTimeInMillis());
		} catch (Exception e) {
			throw new IncorrectDataFormatException(f.keyTag, strict ? "UTCTimeStrict" : "UTCTime");
		}
	}

	/**
	 * Accepts only lengths 8 and 12, in the form HH:MM:SS optionally followed by .sss. Unlike the
	 * timestamp parser, it reports "UTCTimeOnly" whatever the value of strict.
	 */
	public static final UTCTimeOnly utcTimeOnlyToUTCTimeOnly(Field f, boolean strict) {
		if (f.valueLength < 8)
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		byte b;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			hour = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			hour += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if (b != ':') {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			minute = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			minute += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if (b != ':') {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			second = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			second += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
		if (f.valueLength == 12) {
			b = bs[bi++];
			if (b != '.') {
				throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
			}
			b = bs[bi++];
			if ((b >= '0') && (b <= '9')) {
				millisecond = 100 * (b - '0');
			} else {
				throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
			}
			b = bs[bi++];
			if ((b >= '0') && (b <= '9')) {
				millisecond += 10 * (b - '0');
			} else {
				throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
			}
			b = bs[bi++];
			if ((b >= '0') && (b <= '9')) {
				millisecond += (b - '0');
			} else {
				throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
			}
		} else if (f.valueLength != 8) { // extra chars
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}

		try {
			Calendar calendar = (Calendar) CALENDAR.get();
			calendar.setLenient(!strict);
			// After clear() the date fields fall back to the epoch, so the millisecond value
			// counts from midnight UTC. For example, 12:30:45.678 gives 43200000 + 1800000 + 45000
			// + 678 = 45045678.
			calendar.clear();
			calendar.set(Calendar.HOUR_OF_DAY, hour);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, second);
			calendar.set(Calendar.MILLISECOND, millisecond);
			return new UTCTimeOnly(calendar.getTimeInMillis());
		} catch (Exception e) {
			throw new IncorrectDataFormatException(f.keyTag, "UTCTimeOnly");
		}
	}

	/**
	 * Requires at least eight bytes and parses the first eight as four year digits, two month
	 * digits and two day digits. The result is built as midnight UTC of that day, with the same
	 * strict and lenient calendar handling as the timestamp parser.
	 */
	public static final UTCDate utcDateOnlyToUTCDate(Field f, boolean strict) {
		if (f.valueLength < 8)
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		byte[] bs = null;
		int bi = f.beginOffset;
		if (f.fieldValue2 != null) {
			bs = f.fieldValue2;
		} else {
			bs = f.fieldValue1.array;
			bi += f.fieldValue1.start;
		}
		byte b;
		int year = 0;
		int month = 0;
		int day = 0;
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += 1000 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += 100 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			year += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			month = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			month += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			day = 10 * (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		b = bs[bi++];
		if ((b >= '0') && (b <= '9')) {
			day += (b - '0');
		} else {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
		try {
			Calendar calendar = (Calendar) CALENDAR.get();
			calendar.setLenient(!strict);
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month - 1);
			calendar.set(Calendar.DATE, day);
			return new UTCDate(calendar.getTimeInMillis());
		} catch (Exception e) {
			throw new IncorrectDataFormatException(f.keyTag, "UTCDate");
		}
	}
}
