/*
 * Byte-level connection contract with two read forms, write and flush for outgoing bytes, close,
 * and an available count; TransportTcp implements it over a socket.
 */
package com.ralderen.ulfix;

import java.io.IOException;

public interface Transport {
	
	int read(byte[] buffer, int offset, int length) throws
     com.ralderen.ulfix.TransportException;
	
	int read(ByteBuffer buffer) throws
     com.ralderen.ulfix.TransportException;

	void write(byte[] data) throws TransportException;

	void flush() throws TransportException;

	void close();

	int available() throws IOException;
        
};
