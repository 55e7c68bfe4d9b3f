/*
 * File persistence that writes through a FileSinkFOS wrapped round the output stream; a map size
 * of 0, as the one-argument constructor passes, selects the parent's default of 100.
 */
package com.ralderen.engines.persistence.underlying;

import com.ralderen.ultools.io.outputstream.FileSink;
import com.ralderen.ultools.io.outputstream.FileSinkFOS;

import java.io.FileOutputStream;
import java.io.IOException;

public class FilePersistence extends AbstractFilePersistence
{
    public FilePersistence(String fileName)
	{
		this(fileName, 0);
	}
	
	public FilePersistence(String fileName, int initMapSize)
	{
		super(fileName, initMapSize);
	}
	
	@Override
	protected FileSink getNewFileWriter(FileOutputStream fos) throws IOException
	{
		return new FileSinkFOS(fos);
	}
}
