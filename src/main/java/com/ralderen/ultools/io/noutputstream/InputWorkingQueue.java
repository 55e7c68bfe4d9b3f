package com.ralderen.ultools.io.noutputstream;

/**
 * Interface for the input of a BufferingStrategy
 * 
 */
public interface InputWorkingQueue {
	/**
	 * Adds len bytes of b starting at off. This may block, and throws InterruptedException if
	 * interrupted while waiting.
	 */
	public void put(final byte[] b, final int off, final int len)
			throws InterruptedException;
}
