/*
 * Forwards AsyncOutputStream notifications to a Log. The configuration line goes out at info
 * level, and both caught and thrown IOExceptions go out as warnings carrying the exception.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.io.noutputstream.AsyncOutputStreamNotification;
import com.ralderen.ultools.log.Log;

import java.io.IOException;

public class JavaLoggingAsyncOutputStreamNotification implements
        AsyncOutputStreamNotification {

	private final Log logger;

	public JavaLoggingAsyncOutputStreamNotification(final Log logger) {
		this.logger = logger;
	}

	@Override
	public void printConf(final String msg) {
		logger.info(msg);
	}

	@Override
	public void catchIOException(final IOException e) {
		// Reached when the worker's write, flush or close fails; only the message text tells it
		// apart from throwsIOException.
		logger.warn(e, "Catch an IOException");
	}

	@Override
	public void throwsIOException(final IOException e) {
		logger.warn(e, "Throws an IOException ");
	}

    @Override
    public String toString() {
        return "JavaLoggingNotification";
    }
}
