package com.ralderen.ultools.io.outputstream;

/**
 * A view of the bytes just read from a buffer: the first size bytes of the array.
 */
public class ReadableBuffer {
	private final byte[] buffer;
	private final int size;

	public ReadableBuffer(byte[] buffer, int size) {
		this.buffer = buffer;
		this.size = size;
	}

	public byte[] getByteBuffer() {
		return buffer;
	}

	public int getSize() {
		return size;
	}
}
