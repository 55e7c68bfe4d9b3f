package com.ralderen.ultools.io.noutputstream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Worker Task that write into a OutputStream.
 * 
 */
public class WriteWorkerTask extends WorkerTask {
	private final OutputStream os;

	public WriteWorkerTask(final OutputStream os,
			final OutputWorkingQueue workQueue,
			final AsyncOutputStreamNotification notification) {
		super(workQueue, notification);
		this.os = os;
	}

	@Override
	public void doPerform(final ByteBufferWrapper wrapper) {
		try {
			// Writes exactly the wrapper's valid region: size() bytes starting at offset().
			os.write(wrapper.bytes(), wrapper.offset(), wrapper.size());
		} catch (final IOException e) {
			// On a write failure, os is closed and the loop is told to stop. super.stop() only
			// sets the flag, so this path does not flush or close again.
			notification.catchIOException(e);
			try {
				os.close();
			} catch (final IOException f) {
				notification.catchIOException(f);
			} finally {
				super.stop();
			}
		}
	}

	@Override
	public void stop() {
		// Ends the worker once it has written what it was handed, then flushes and closes os, under
		// this object's monitor. Errors are only reported to the notification, never thrown.
		synchronized (this) {
			super.stop();
			try {
				os.flush();
			} catch (final IOException e) {
				notification.catchIOException(e);
				try {
					os.close();
				} catch (final IOException f) {
					notification.catchIOException(f);
				}
			}
			try {
				os.close();
			} catch (final IOException e) {
				notification.catchIOException(e);
			}
		}
	}

}
