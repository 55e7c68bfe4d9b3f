/*
 * Growable byte store with one read/write cursor, used to read and write raw bytes, ASCII text and
 * fixed-width decimal numbers. Data lies in array from start to end. Gets advance position and
 * puts write at it, and mark saves it for reset. Public positions count from start. Puts make room
 * through ensureCapacity, which reuses the space before start via compact before it calls
 * extendCapacity.
 */
package com.ralderen.ulfix;

import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.InvalidMarkException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class ByteBuffer {

	/**
	 * DecimalFormat is not thread-safe, so each thread keeps its own. The pattern prints up to 15
	 * fraction digits without trailing zeros, and US symbols fix '.' as the separator, e.g. 2.50
	 * prints "2.5".
	 */
	private static final ThreadLocal decimalFormat = new ThreadLocal() {
		protected DecimalFormat initialValue() {
			return new DecimalFormat("0.###############", new DecimalFormatSymbols(Locale.US));
		}
	};

	protected byte array[] = null;
	protected int start = 0;
	protected int position = 0;
	protected int end = 0;
	/**
	 * A negative value means unset; compact and extendCapacity subtract start from it, which keeps
	 * an unset mark negative so reset still throws.
	 */
	protected int mark = -1;
	/**
	 * Above 0 grows the array by that many bytes, below 0 doubles it, and 0 forbids growth;
	 * capacity caps the array length unless it is negative.
	 */
	protected final int increase;
	protected final int capacity;

	public ByteBuffer() {
		this(8);
	}

	public ByteBuffer(int size) {
		this(size, -1, -1);
	}

	public ByteBuffer(int size, int increase, int capacity) {
		this.array = new byte[size];
		this.increase = increase;
		this.capacity = capacity;
	}

	// Positioning

	public int length() {
		return this.end - this.start;
	}

	public int remaining() {
		return this.end - this.position;
	}

	public void rewind() {
		this.position = this.start;
	}

	public int position() {
		return this.position - this.start;
	}

	/**
	 * Counts from start and may equal length(): with start 4 and end 10 the allowed range is 0 to
	 * 6.
	 */
	public void position(int newPosition) {
		if (newPosition < 0)
			throw new IndexOutOfBoundsException();
		newPosition += this.start;
		if (newPosition > this.end)
			throw new IndexOutOfBoundsException(newPosition + ">" + this.end);
		this.position = newPosition;
	}

	public void mark() {
		this.mark = this.position;
	}

	public void reset() {
		if (this.mark < 0)
			throw new InvalidMarkException();
		this.position = this.mark;
	}

	// Buffer management

	public void clear() {
		this.start = 0;
		this.position = 0;
		this.end = 0;
		this.mark = -1;
	}

	/**
	 * Discards the bytes before the cursor by moving start, and drops a mark that now falls before
	 * it.
	 */
	public void clearBeforePosition() {
		this.start = this.position;
		if (this.mark < this.position)
			this.mark = -1;
	}

	public void clearAfterPosition() {
		this.end = this.position;
		if (this.mark > this.position)
			this.mark = -1;
	}

	public void compact() {
		if (this.start == 0)
			return;
		this.end -= this.start;
		System.arraycopy(this.array, this.start, this.array, 0, this.end);
		this.position -= this.start;
		this.mark -= this.start;
		this.start = 0;
	}

	/**
	 * Example: array 8, start 4, position 6, request 3: only 2 bytes are free, but 2+4 >= 3, so
	 * compact leaves position 2 with 6 free; otherwise the array grows until enough fits.
	 */
	protected void ensureCapacity(int requestedCapacity) {
		int available = this.array.length - this.position;
		while (available < requestedCapacity) {
			if (available + this.start >= requestedCapacity)
				compact();
			else
				extendCapacity();
			available = this.array.length - this.position;
		}
	}

	/**
	 * Copies only start..end into the new array. With increase -1, 8 bytes become 16; with
	 * increase 5 they become 13, which a capacity of 12 rejects.
	 */
	protected void extendCapacity() {
		int length = this.array.length;
		int newLength;
		if (this.increase > 0)
			newLength = length + this.increase;
		else if (this.increase < 0)
			newLength = length * 2;
		else
			throw new BufferOverflowException();

		if (this.capacity >= 0 && newLength > this.capacity) {
			throw new BufferOverflowException();
		}

		byte[] newArray = new byte[newLength];
		this.end -= this.start;
		System.arraycopy(this.array, this.start, newArray, 0, this.end);
		this.array = newArray;
		this.position -= this.start;
		this.mark -= this.start;
		this.start = 0;
	}

	// Get methods

	public byte get() {
		if (this.position >= this.end)
			throw new BufferUnderflowException();
		return this.array[this.position++];
	}

	public void get(byte[] dst) {
		get(dst, 0, dst.length);
	}

	public void get(byte[] dst, int off, int len) {
		if (len > this.end - this.position)
			throw new BufferUnderflowException();
		System.arraycopy(this.array, this.position, dst, off, len);
		this.position += len;
	}

	/**
	 * Reads exactly len bytes as a signed decimal int. A '-' is a sign only when len > 1, and
	 * leading zeros are skipped. More than ten significant digits, or any non-digit, throws
	 * NumberFormatException.
	 */
	public int getInt(int len) {
		int result = 0;
		int initialLength = len;
		boolean neg = false;
		if (initialLength < 1) {
			throw new NumberFormatException();
		}

		byte b = get();
		if (--len > 0 && b == '-') {
			neg = true;
			b = get();
			--len;
		}
		// len counts the unread bytes after b; for "-0042" with len 5 this skip ends at b '4' with
		// len 1, and the digits then give -42.
		while (len > 0 && b == '0') {
			b = get();
			--len;
		}
		if (len == 0) {
			if (b >= '0' && b <= '9')
				return neg ? -(b - '0') : b - '0';
			throw new NumberFormatException();
		}
		int maxDigits = len + 1;
		if (maxDigits > 10) {
			throw new NumberFormatException();
		}
		// Adds all digits but the last, which stays in b for the range check.
		while (len > 0) {
			if (b < '0' || b > '9')
				throw new NumberFormatException();
			result = result * 10 + (b - '0');
			b = get();
			--len;
		}
		// Rejects a ten-digit value whose first nine digits pass 214748364, or equal it with a last
		// digit above 7 (8 when negative), so the value fits in an int.
		if (maxDigits == 10 && (result > 214748364 || (result == 214748364 && b - '0' > (neg ? 8 : 7))))
			throw new NumberFormatException();
		if (b >= '0' && b <= '9')
			result = result * 10 + (b - '0');
		else
			throw new NumberFormatException();
		// For -2147483648 the sum wraps to Integer.MIN_VALUE and negation leaves it there, so the
		// minimum value parses.
		return (neg ? -result : result);
	}

	public long getLong(int len) {
		long result = 0;
		int initialLength = len;
		boolean neg = false;
		if (len < 1) {
			throw new NumberFormatException();
		}
		byte b = get();
		if (--len > 0 && b == '-') {
			neg = true;
			b = get();
			--len;
		}
		while (len > 0 && b == '0') {
			b = get();
			--len;
		}
		if (len == 0) {
			if (b >= '0' && b <= '9')
				return neg ? -(b - '0') : b - '0';
			throw new NumberFormatException();
		}
		int maxDigits = len + 1;
		if (maxDigits > 19) {
			throw new NumberFormatException();
		}
		while (len > 0) {
			if (b < '0' || b > '9')
				throw new NumberFormatException();
			result = result * 10 + (b - '0');
			b = get();
			--len;
		}
		// Rejects any 19-digit value whose first 18 digits reach 922337203685477580, whatever its
		// last digit, so the final step cannot overflow.
		if (maxDigits == 19 && result >= 922337203685477580L)
			throw new NumberFormatException();
		if (b >= '0' && b <= '9')
			result = result * 10 + (b - '0');
		else
			throw new NumberFormatException();
		return (neg ? -result : result);
	}

	/**
	 * Reads len bytes, sign included, with at most one '.'. The digits build an integer that is
	 * divided by 10 per fraction digit: "-12.5" with len 5 gives 125 / 10, so -12.5.
	 */
	public double getDouble(int len) {
		double result = 0.0;
		long denomi = 0;

		boolean neg = false;

		byte c = get();
		if (c == '-') {
			neg = true;
			--len;
			c = get();
		}
		while (--len >= 0) {
			if (c == '.' && denomi == 0)
				denomi = 1;
			else if (c >= '0' && c <= '9') {
				result = result * 10 + (c - '0');
				if (denomi > 0)
					denomi *= 10;
			} else {
				throw new NumberFormatException("Illegal character: " + (char) c);
			}
			if (len > 0)
				c = get();
		}
		if (denomi > 0)
			result /= denomi;
		return neg ? -result : result;
	}

	/**
	 * Fails before reading when fewer than len bytes remain; Tools.getString turns the bytes into
	 * text.
	 */
	public String getString(int len) {
		if (len > this.end - this.position)
			throw new BufferUnderflowException();
		String result = Tools.getString(this.array, this.position, len);
		this.position += len;
		return result;
	}

	// Put methods

	public void put(byte b) {
		ensureCapacity(1);
		this.array[this.position++] = b;
		// Writing inside the data overwrites it; end moves only when the cursor passes it.
		if (this.position > this.end)
			this.end = this.position;
	}

	public void put(byte[] src, int off, int len) {
		ensureCapacity(len);
		System.arraycopy(src, off, this.array, this.position, len);
		this.position += len;
		if (this.position > this.end)
			this.end = this.position;
	}

	/**
	 * Copies src's whole start..end range whatever its cursor, without changing src.
	 */
	public void put(ByteBuffer src) {
		put(src.array, src.start, src.end - src.start);
	}

	/**
	 * Fills at most the space already free after position and never grows the array.
	 */
	public void put(InputStream src) throws IOException {
		int n = src.read(this.array, this.position, this.array.length - this.position);
		this.position += n;
		if (this.position > this.end)
			this.end = this.position;
	}

	public void put(char c) {
		put((byte) c);
	}

	public void put(int value) {
		// Zero needs its own case because the digit search below would drive div to 0 and divide
		// by zero.
		if (value == 0) {
			put('0');
			return;
		}
		// sign plus up to 10 digits
		ensureCapacity(11);
		if (value < 0) {
			this.array[this.position++] = '-';
			value = -value;
		}
		// Finds the leading place value: for 305, div drops to 100 with digit 3, and the next loop
		// writes '3' and '0', then '5' after it.
		int div = 1000000000;
		int digit = 0;
		while (digit == 0) {
			digit = value / div;
			if (digit == 0) {
				div /= 10;
			}
		}
		while (div != 1) {
			this.array[this.position++] = (byte) ('0' + digit);
			value %= div;
			div /= 10;
			digit = value / div;
		}
		this.array[this.position++] = (byte) ('0' + digit);

		if (this.position > this.end)
			this.end = this.position;
	}

	public void put(long value) {
		if (value == 0) {
			put('0');
			return;
		}
		// sign plus up to 19 digits
		ensureCapacity(20);
		if (value < 0) {
			this.array[this.position++] = '-';
			value = -value;
		}
		long div = 1000000000000000000L;
		long digit = 0;
		while (digit == 0) {
			digit = value / div;
			if (digit == 0) {
				div /= 10;
			}
		}
		while (div != 1) {
			this.array[this.position++] = (byte) ('0' + digit);
			value %= div;
			div /= 10;
			digit = value / div;
		}
		this.array[this.position++] = (byte) ('0' + digit);

		if (this.position > this.end)
			this.end = this.position;
	}

	public void put(double value) {
		put(((DecimalFormat) decimalFormat.get()).format(value));
	}

	/**
	 * Casting each char to a byte keeps only its low eight bits.
	 */
	public void put(String value) {
		int valueLength = value.length();
		ensureCapacity(valueLength);
		for (int i = 0; i < valueLength; ++i)
			this.array[this.position++] = (byte) value.charAt(i);
		if (this.position > this.end)
			this.end = this.position;
	}
}
