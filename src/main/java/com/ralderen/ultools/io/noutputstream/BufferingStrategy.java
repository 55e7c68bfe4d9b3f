package com.ralderen.ultools.io.noutputstream;

/**
 * General strategy buffering. An implementation of BufferingStrategy can be
 * inserted into an AsyncOutputStream to give it an pluggable strategy. A simple
 * implementation can simply keep the buffer in memory, a more sophisticated one
 * could instead perform buffering both on memory and hard disk, providing a
 * more controlled buffering and limiting the risk of OutOfMemoryExceptions
 * 
 */
public interface BufferingStrategy extends InputWorkingQueue, OutputWorkingQueue {
	/*
	 * Make sure the content of the buffer is moved from memory to the output
	 * stream, so that the only buffer for output is the one given by the
	 * strategy
	 */
	public void flush();
}
