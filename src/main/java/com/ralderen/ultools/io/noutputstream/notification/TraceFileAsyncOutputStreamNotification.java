/*
 * Records AsyncOutputStream notifications in a TraceFile, tagging each entry with the from string
 * given at construction. Configuration is recorded at INFO level and both exception kinds at
 * WARNING.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.TraceFile;
import com.ralderen.ultools.io.noutputstream.AsyncOutputStreamNotification;

import java.io.IOException;

public class TraceFileAsyncOutputStreamNotification implements
        AsyncOutputStreamNotification {

	private final String from;
	private final TraceFile traceFile;

	public TraceFileAsyncOutputStreamNotification(final String from,
			final TraceFile traceFile) {
		this.from = from;
		this.traceFile = traceFile;
	}

	@Override
	public void printConf(final String msg) {
		traceFile.add(from, TraceFile.INFO, msg);
	}

	@Override
	public void catchIOException(final IOException e) {
		// The exception is added as text through its toString, so no stack trace is recorded; only
		// the opening words tell a caught exception from a thrown one.
		traceFile.add(from, TraceFile.WARNING, "Catch an IOException " + e);
	}

	@Override
	public void throwsIOException(final IOException e) {
		traceFile.add(from, TraceFile.WARNING, "Throws an IOException " + e);
	}

    @Override
    public String toString() {
        return "TraceFileNotification";
    }
}
