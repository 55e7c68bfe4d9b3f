/*
 * TCP implementation of Transport that reads from the socket's input stream, or from one the
 * caller supplies, and writes through a buffer. The buffer is a plain BufferedOutputStream or a
 * BackgroundBufferedOutputStream whose error and warning callbacks go to onError and onWarning.
 * Every I/O failure goes through fail, which closes the socket and both streams before throwing
 * TransportException. After that, reads return -1 and writes and flushes do nothing. Each
 * constructor stores its settings first and calls initSocket last, because initSocket reads
 * bufferSize, timeout, timeoutBeforeWarning and background.
 */
package com.ralderen.ulfix;

import com.ralderen.ultools.io.outputstream.BackgroundBufferedOutputStream;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class TransportTcp implements Transport {
	protected static final int DEFAULT_BUFFER_SIZE = 256 * 1024;
	protected static final int DEFAULT_TIMEOUT = 10000;
	protected static final int DEFAULT_TIMEOUT_BEFORE_WARNING = 1;

	public TransportTcp(String host, int port) throws TransportException {
		this(host, port, DEFAULT_BUFFER_SIZE, DEFAULT_TIMEOUT,
				     DEFAULT_TIMEOUT_BEFORE_WARNING, false);
	}

	public TransportTcp(Socket socket) throws TransportException {
		this(socket, DEFAULT_BUFFER_SIZE, DEFAULT_TIMEOUT,
				     DEFAULT_TIMEOUT_BEFORE_WARNING, false);
	}

	public TransportTcp(String host, int port, int bufferSize, int timeout, int timeoutBeforeWarning, boolean background) throws TransportException {
		Socket socket = null;
		try {
			socket = new Socket(host, port);
		} catch (IOException e) {
			// If the connection fails, fail closes and throws here, so initSocket is never reached
			// with a null socket.
			fail(e.getMessage());
		}
		this.bufferSize = bufferSize;
		this.timeoutBeforeWarning = timeoutBeforeWarning;
		this.timeout = timeout;
		this.background = background;
		initSocket(socket);
	}
	public TransportTcp(Socket socket, int bufferSize, int timeout, int timeoutBeforeWarning, boolean background) throws TransportException {
		this.bufferSize = bufferSize;
		this.timeoutBeforeWarning = timeoutBeforeWarning;
		this.timeout = timeout;
		this.background = background;
		initSocket(socket);
	}

	/**
	 * Reads come from the given stream rather than the socket's own, while writes still go to the
	 * socket's output stream.
	 */
	public TransportTcp(Socket socket, InputStream inputStream, int bufferSize, int timeout, int timeoutBeforeWarning, boolean background ) throws TransportException {
		this.bufferSize = bufferSize;
		this.timeoutBeforeWarning = timeoutBeforeWarning;
		this.timeout = timeout;
		this.background = background;
		initSocket(socket, inputStream);
	}
	

	private void initSocket(Socket socket, InputStream inputStream) throws TransportException {
		try {
			this.socket = socket;
			// Disabling Nagle's algorithm sends small messages at once instead of holding them to
			// coalesce with later writes.
			this.socket.setTcpNoDelay(true);
			this.inputStream = inputStream;
			if (background) {
				// The anonymous subclass forwards the stream's callbacks to this transport's
				// onError and onWarning, so overriding those two methods also covers background
				// write problems.
				this.outputStream = new BackgroundBufferedOutputStream(this.socket.getOutputStream(), bufferSize, timeout, timeoutBeforeWarning) {
					@Override
					public void onError(String message) {
						TransportTcp.this.onError(message);
					}

					@Override
					public void onWarning(String message) {
						TransportTcp.this.onWarning(message);
					}
				};
			}
			else {
				this.outputStream = new BufferedOutputStream(this.socket.getOutputStream(), bufferSize);
			}
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	private void initSocket(Socket socket) throws TransportException {
		try {
			initSocket(socket, socket.getInputStream());
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	/**
	 * Closing before throwing leaves the fields null, which the null checks in read, write and
	 * flush rely on to treat the transport as closed.
	 */
	private void fail(String reason) throws TransportException {
		close();
		throw new TransportException(reason);
	}

	public int available() throws IOException {
		if (inputStream == null)
			return -1;
		return inputStream.available();
	}

	/**
	 * Returns the stream's byte count, or -1 at end of stream or when the transport is closed.
	 */
	public int read(byte[] buf, int off, int len) throws TransportException {
		if (inputStream == null)
			return -1;

		int found = -1;
		try {
			found = inputStream.read(buf, off, len);
		}
		catch (IOException e) {
			fail(e.getMessage());
		}
		return found;
	}
	
        public int read(ByteBuffer buf) throws TransportException {
		if (inputStream == null)
			return -1;

		int found = -1;
		try {
			// The count read is the change in the buffer's position; e.g. position 100 before and
			// 164 after gives 64.
			found = buf.position();
			buf.put(inputStream);
			found = buf.position() - found;
		}
		catch (IOException e) {
			fail(e.getMessage());
		}
		return found;
	}
        
	/**
	 * Bytes may stay in the output buffer until flush or close pushes them to the socket.
	 */
	public void write(byte[] buf) throws TransportException {
		if (outputStream == null)
			return;

		try {
			outputStream.write(buf);
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	public void flush() throws TransportException {
		if (outputStream == null)
			return;

		try {
			outputStream.flush();
		} catch (IOException e) {
			fail(e.getMessage());
		}
	}

	/**
	 * Each close is still attempted if an earlier one throws, and finally nulls all three. A
	 * second call finds them null and returns quietly.
	 */
	public void close() {
		try {
			try {
				if (outputStream != null)
					outputStream.close();
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} finally {
					if (socket != null)
						socket.close();
				}
			}
		} catch (Exception e) {
			// Exceptions from any close are swallowed, and the finally block still clears all
			// three fields.
			return;
		} finally {
			socket = null;
			outputStream = null;
			inputStream = null;
		}
	}

	/**
	 * Default hook that prints to standard error; subclasses can override it and onWarning to
	 * route messages elsewhere.
	 */
	public void onError(String message) {
		System.err.println(message);
	}

	public void onWarning(String message) {
		System.out.println(message);
	}

        private Socket socket = null;
	private InputStream inputStream = null;	
	private OutputStream outputStream = null;
	private int bufferSize;
	private int timeout;
	private int timeoutBeforeWarning;
	private boolean background;        
}
