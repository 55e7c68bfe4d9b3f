package com.ralderen.ultools.io.noutputstream;

/**
 * Interface for the output of a BufferingStrategy.
 * 
 */
public interface OutputWorkingQueue {
	/**
	 * Every wrapper returned by take must be passed back to release once written, as
	 * WorkerTask.run does.
	 */
	public ByteBufferWrapper take() throws InterruptedException;

	public void release(final ByteBufferWrapper buffer)
			throws InterruptedException;
}
