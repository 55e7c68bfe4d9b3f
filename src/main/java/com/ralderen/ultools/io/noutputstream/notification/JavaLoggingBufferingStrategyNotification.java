/*
 * Sends every buffering-strategy callback to a Log. The usage warning goes out at warn level and
 * every other report at trace level, with message pieces and values passed to the logger as
 * separate arguments rather than one concatenated string.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.io.noutputstream.BufferingStrategyNotification;
import com.ralderen.ultools.log.Log;

public class JavaLoggingBufferingStrategyNotification implements
        BufferingStrategyNotification {

	private final Log logger;

	public JavaLoggingBufferingStrategyNotification(final Log logger) {
		this.logger = logger;
	}

	@Override
	public void warningUsage(final int usageWarning, final int sizeBuffer,
			final int totUsed) {
		// The pieces are passed in reading order: the percentage first, then sizeBuffer and
		// totUsed inside brackets.
		logger.warn(usageWarning, "% buffer space used! (", sizeBuffer,
				" <= ", totUsed, ")");
	}

	@Override
	public void doubleBufferAvailable(final int size1, final int remaining1,
			final int size2, final int remaining2) {
		// Trace output for the two buffers, each given as its size followed by its remaining
		// space.
		logger.trace("buffer 1: (", size1, ", ", remaining1, ", buffer2: (",
				size2, ", ", remaining2, ")");
	}

	@Override
	public void flushMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {
		logger.trace(tid, " Flush method: (", internalToFlush, ", ", externalToFlush, ")");
	}

	@Override
	public void goDownInFile(final int off, final int len, final int start,
			final int end, final int size, final int remaining) {
		// Here len + ") in buffer file (" is a string concatenation, so len and that text reach
		// the logger as one argument while the other values stay separate.
		logger.trace("Write in file (", off, " ", len
				+ ") in buffer file (", start, "-> ", end, ", ", size, " ",
				remaining, ")");
	}

	@Override
	public void goUpInMemory(final int len, final int start, final int end,
			final int size, final int remaining) {
		// As in goDownInFile, len is joined to the text that follows it before the call.
		logger.trace("Read from file (", len + ") in buffer file (", start, "-> ",
				end, ", ", size, " ", remaining, ")");
	}

	@Override
	public void putMethod(final String tid, final int off, final int len) {
		logger.trace(tid, " Put method: (", off, ", ", len, ")");
	}

	@Override
	public void releaseMethod(final String tid, final boolean internalToFlush,
			final boolean externalToFlush) {
		logger.trace(tid, " Release method: (", internalToFlush, ", ", externalToFlush, ")");
	}

	@Override
	public void takeMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush) {
		logger.trace(tid, " Take method: (", internalToFlush, ", ", externalToFlush, ")");
	}

	// list of message during OutputStream.write(byte[], int ,
	// int)
	@Override
	public void writeMoreThanCapacity(final int len, final int capacity) {
		// Each write callback starts with an empty string piece, then passes the numbers and the
		// comparison text as separate arguments.
		logger.trace("", len, " >= ", capacity);
	}

	@Override
	public void writeLessThanCapacity(final int len, final int capacity) {
		logger.trace("", len, " < ", capacity);
	}

	@Override
	public void writeMoreThanRemaining(final int off, final int len,
			final int remaining, final int capacity) {
		// Reports off, then len compared with remaining, then remaining against capacity.
		logger.trace("", off, " (", len, " >= ", remaining, " <= ",
				capacity, ")");
	}

	@Override
	public void writeLessThanRemaining(final int off, final int len,
			final int remaining, final int capacity) {
		logger.trace("", off, " (", len, " < ", remaining, " <= ",
				capacity, ")");
	}
}
