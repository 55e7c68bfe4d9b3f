/*
 * Prints each buffering-strategy callback to standard error as one concatenated line. The buffer
 * usage report is tagged WARNING and every other report FINE, with no level check, so all trace
 * messages reach the console.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;

public class SystemErrorBufferingStrategyNotification implements
        BufferingStrategyNotification {

	@Override
	public void warningUsage(final int usageWarning, final int sizeBuffer, final int totUsed) {
		// For example, usageWarning 80, sizeBuffer 1000 and totUsed 800 print as WARNING: 80%
		// buffer space used! (1000 <= 800).
		System.err.println("WARNING: " + usageWarning
				+ "% buffer space used! (" + sizeBuffer + " <= " + totUsed
				+ ")");
	}

	@Override
	public void doubleBufferAvailable(final int size1, final int remaining1,
			final int size2, final int remaining2) {
		// For sizes 10 and 20 with 4 and 8 remaining, this prints FINE: buffer 1: (10, 4, buffer2:
		// (20, 8).
		System.err.println("FINE: buffer 1: (" + size1 + ", " + remaining1
				+ ", buffer2: (" + size2 + ", " + remaining2 + ")");
	}

	@Override
	public void flushMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {
		System.err.println("FINE: " + tid + " Flush method: (" + internalToFlush + ", " + externalToFlush
				+ ")");
	}

	@Override
	public void goDownInFile(final int off, final int len, final int start, final int end,
			final int size, final int remaining) {
		// off and len are followed by the file buffer's start, end, size and remaining, e.g. FINE:
		// Write in file (0 512) in buffer file (0-> 512, 1024 512).
		System.err.println("FINE: Write in file (" + off + " " + len
				+ ") in buffer file (" + start + "-> " + end + ", " + size + " "
				+ remaining + ")");
	}

	@Override
	public void goUpInMemory(final int len, final int start, final int end, final int size,
			final int remaining) {
		System.err.println("FINE: Read from file (" + len
				+ ") in buffer file (" + start + "-> " + end + ", " + size + " "
				+ remaining + ")");
	}

	@Override
	public void putMethod(final String tid, final int off, final int len) {
		// tid is printed as given; a null tid prints as the text null.
		System.err.println("FINE: " + tid + " Put method: (" + off + ", " + len
				+ ")");
	}

	@Override
	public void releaseMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {
		System.err.println("FINE: " + tid + " Release method: (" + internalToFlush + ", " + externalToFlush
				+ ")");
	}

	@Override
	public void takeMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {
		System.err.println("FINE: " + tid + " Take method: (" + internalToFlush + ", " + externalToFlush
				+ ")");
	}

	// list of message during OutputStream.write(byte[], int ,
	// int)
	@Override
	public void writeMoreThanCapacity(final int len, final int capacity) {
		// Only the comparison sign differs from writeLessThanCapacity; e.g. 70000 and 65536 print
		// FINE: 70000 >= 65536.
		System.err.println("FINE: " + len + " >= " + capacity);
	}

	@Override
	public void writeLessThanCapacity(final int len, final int capacity) {
		System.err.println("FINE: " + len + " < " + capacity);
	}

	@Override
	public void writeMoreThanRemaining(final int off, final int len,
			final int remaining, final int capacity) {
		// Prints off, then len compared with remaining, then remaining against capacity.
		System.err.println("FINE: " + off + " (" + len + " >= "
				+ remaining + " <= " + capacity + ")");
	}

	@Override
	public void writeLessThanRemaining(final int off, final int len,
			final int remaining, final int capacity) {

		System.err.println("FINE: " + off + " (" + len + " < "
				+ remaining + " <= " + capacity + ")");
	}
}
