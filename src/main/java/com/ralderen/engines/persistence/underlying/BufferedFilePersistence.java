/*
 * File persistence whose writer is a FileSinkBackground sized by a buffer length; a buffer size of
 * 0 selects 32768 bytes, and a map size of 0 the parent's default.
 */
package com.ralderen.engines.persistence.underlying;

import com.ralderen.ultools.io.outputstream.FileSink;
import com.ralderen.ultools.io.outputstream.FileSinkBackground;

import java.io.FileOutputStream;
import java.io.IOException;

public class BufferedFilePersistence extends AbstractFilePersistence
{
	private final int bufferSize;
	
	public BufferedFilePersistence(String fileName)
	{
		this(fileName, 0, DEFAULT.BUFFER_SIZE);
	}
	
	public BufferedFilePersistence(String fileName, int initMapSize, int buffSize)
	{
		super(fileName, initMapSize);
		bufferSize = buffSize != 0 ? buffSize : DEFAULT.BUFFER_SIZE;
	}
	
	@Override
	protected FileSink getNewFileWriter(FileOutputStream fos) throws IOException
	{
		return new FileSinkBackground(fos, bufferSize);
	}
	
	private static interface DEFAULT
	{
		public static final int BUFFER_SIZE = 1024 * 32;
	}
}
