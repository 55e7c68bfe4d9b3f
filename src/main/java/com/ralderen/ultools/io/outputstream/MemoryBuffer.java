package com.ralderen.ultools.io.outputstream;

import java.io.IOException;

/**
 * Implementation of a memory buffer.
 *
 */
public class MemoryBuffer extends SizedBuffer {

	// Members
	private byte[] memoryBuffer = null;

	// Constructors
	public MemoryBuffer() {
		// Defaults to 1048576 bytes of storage with 5120-byte reads.
		super(1048576, 5120);
		init();
	}

	public MemoryBuffer(int maxSize) {
		super(maxSize, 5120);
		init();
	}

	public MemoryBuffer(int maxSize, int maxRead) {
		super(maxSize, maxRead);
		init();
	}

	@Override
  public String toString() {
		return "Memory (" + super.toString() + ")";
	}

	private void init() {
		// The whole maxSize is allocated up front.
		memoryBuffer = new byte[maxSize];
	}

	public void close() throws IOException {
		synchronized (bufferLock) {
			memoryBuffer = null;
			writePosition = 0;
			readPosition = 0;
		}
	}

	public boolean isOpen() {
		return memoryBuffer != null && bufferOut!=null;
	}

	public ReadableBuffer readBytes() throws IOException {
		int sizeToRead = -1;
		synchronized (bufferLock) {
			ensureOpen();

			// Si on a rien a ecrire, on ne fait rien
			if (writePosition == 0)
				return null;
			if (!isOpen())
				return null;

			// Sinon on remplit le buffer
			// Si les positions d'ecritures sont les memes, rien a ecrire
			if (writePosition == readPosition) {
				clean();
				return null;
			}

			// Il reste quelque chose a ecrire
			// On ecrit de "readPosition" a "writePosition"
			sizeToRead = writePosition - readPosition;
			// Each read returns at most maxRead bytes. With 12000 pending and maxRead 5120, this
			// read returns 5120.
			if (sizeToRead > maxRead)
				sizeToRead = maxRead;
			// bufferOut is overwritten from index 0 on every read, so a returned buffer is valid
			// only until the next read.
			System.arraycopy(memoryBuffer, readPosition, bufferOut, 0, sizeToRead);
			readPosition += sizeToRead;
		}
		clean();
		return new ReadableBuffer(bufferOut, sizeToRead);
	}

	public int writeBytes(byte[] data, int off, int length) throws IOException {
		synchronized (bufferLock) {
			ensureSpaceAvailable(length);
			System.arraycopy(data, off, memoryBuffer, writePosition, length);
			writePosition += length;
		}
		// Always returns the full length. A write either stores everything or throws.
		return length;
	}

	@Override
	protected void physicallyClean() throws IOException {

	}

}
