/*
 * Prints AsyncOutputStream notifications to standard error, prefixing the configuration line with
 * CONFIG and both exception reports with WARNING. Each exception is printed through its toString,
 * not its stack trace.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.io.noutputstream.AsyncOutputStreamNotification;

import java.io.IOException;

public class SystemErrorAsyncOutputStreamNotification implements
        AsyncOutputStreamNotification {

	@Override
	public void printConf(final String msg) {
		System.err.println("CONFIG: " + msg);
	}

	@Override
	public void throwsIOException(final IOException e) {
		System.err.println("WARNING: throws an IOException " + e);
	}

	@Override
	public void catchIOException(final IOException e) {
		System.err.println("WARNING: catch an IOException " + e);
	}

    @Override
    public String toString() {
        return "SystemErrorNotification";
    }
}
