package com.ralderen.ultools.io.outputstream;

import java.io.IOException;

/**
 * FileSink act as a flushing output stream wrapper.
 * 
 * BufferingFileSink permits to do "atomic" writes and to have an "atomic" notion of file position.
 * Flushing to disk is done by a separate thread.
 * 
 * Following methods returns an "atomic" stream position. 
 * Indeed, this position would as well be the position needed for message index.
 * <code>
 *   writePos
 *   writePosFlushed
 *   getFilePos
 *   </code>
 */
public interface FileSink {
    	
	public void start();
	public void close() ;
	/**
	 * Every write method returns the file position where its data starts, which is the position
	 * before the write.
	 */
	public long writePos(byte[] buffer, int off, int len) throws IOException ;
	public long writePosFlushed(byte[] buffer, int off, int len) throws IOException ;
	public long writePosFlushed(char[] buffer, int off, int len) throws IOException ;
	public long writePosFlushed(byte[] header, byte[] buffer, int off, int len) throws IOException ;
	/**
	 * This variant also syncs the file descriptor before returning.
	 */
	public long writePosFlushedDirect(byte[] b, int off, int len) throws IOException;
    public long getFilePos();

	public void flush();
	/**
	 * Both implementations ignore pos: they write all pending bytes and then sync.
	 */
	public void forceFlushPos(long pos);	
	public void setExceptionHandler(ExceptionHandler exHandler);
}
