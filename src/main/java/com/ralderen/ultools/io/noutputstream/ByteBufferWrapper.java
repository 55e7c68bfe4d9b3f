package com.ralderen.ultools.io.noutputstream;

/**
 * A slice of a byte array handed from a buffering strategy to its worker. The array may be null.
 */
public class ByteBufferWrapper {
	private byte[] bytes;
	private int offset;
	private int size;

	public ByteBufferWrapper() {
	}

	public void set(final byte[] bytes, final int offset, final int size) {
		this.bytes = bytes;
		this.offset = offset;
		this.size = size;
	}

	public byte[] bytes() {
		return bytes;
	}

	public int offset() {
		return offset;
	}

	public int size() {
		return size;
	}
}
