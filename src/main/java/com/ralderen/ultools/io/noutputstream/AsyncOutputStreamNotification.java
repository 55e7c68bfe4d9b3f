package com.ralderen.ultools.io.noutputstream;

import java.io.IOException;

/**
 * Interface to receive and send useful warning message and debug information
 * about AsyncOutputStream.
 * 
 */
public interface AsyncOutputStreamNotification {
	/**
	 * Receives the configuration summary built in the AsyncOutputStream constructor.
	 */
	public void printConf(final String msg);

	/**
	 * Called just before an IOException is thrown to the writer. catchIOException is for errors
	 * the worker handles itself.
	 */
	public void throwsIOException(final IOException e);

	public void catchIOException(final IOException e);
}
