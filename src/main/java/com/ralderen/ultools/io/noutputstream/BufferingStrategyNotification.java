/*
 * Callback interface through which a buffering strategy can report buffer usage, put, take, flush
 * and release calls, write sizes against capacity, and moves between memory and file. The
 * implementations here either ignore, log or print each call.
 */
package com.ralderen.ultools.io.noutputstream;

public interface BufferingStrategyNotification {
	/**
	 * The three values are passed on unchanged; the logging and printing implementations render
	 * them as usageWarning percent, followed by sizeBuffer and totUsed in brackets.
	 */
	public void warningUsage(final int usageWarning, final int sizeBuffer,
			final int totUsed);

	public void putMethod(final String tid, final int off, final int len);

	public void takeMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush);

	public void flushMethod(final String tid, final boolean internalToFlush, final boolean externalToFlush);

	public void releaseMethod(final String tid, final boolean internalToFlush,
			final boolean externalToFlush);

	// list of message during OutputStream.write(byte[], int ,
	// int)
	public void writeMoreThanCapacity(final int len, final int capacity);

	public void writeLessThanCapacity(final int len, final int capacity);

	public void writeMoreThanRemaining(final int off, final int len,
			final int remaining, final int capacity);

	public void writeLessThanRemaining(final int off, final int len,
			final int remaining, final int capacity);

	// messages in case of double buffering
	public void doubleBufferAvailable(final int size1, final int remaining1,
			final int size2, final int remaining2);

	public void goUpInMemory(final int len, final int start, final int end,
			final int size, final int remaining);

	public void goDownInFile(final int off, final int len, final int start,
			final int end, final int size, final int remaining);
}
