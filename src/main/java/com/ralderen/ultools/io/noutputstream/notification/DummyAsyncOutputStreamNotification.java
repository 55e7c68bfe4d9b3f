/*
 * Implements every AsyncOutputStreamNotification callback as an empty method, so an
 * AsyncOutputStream given it reports nothing.
 */
package com.ralderen.ultools.io.noutputstream.notification;

import com.ralderen.ultools.io.noutputstream.AsyncOutputStreamNotification;

import java.io.IOException;

/**
 * A notification that doesn't send any message. 
 */
public class DummyAsyncOutputStreamNotification implements
        AsyncOutputStreamNotification {

    @Override
    public void printConf(final String msg) {}

    @Override
    public void catchIOException(final IOException e) {}

    @Override
    public void throwsIOException(final IOException e) {}

    @Override
    public String toString() {
        // This name is built into the configuration message that AsyncOutputStream hands to
        // printConf, which this class then drops.
        return "DummyNotification";
    }
}
