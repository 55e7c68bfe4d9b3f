/*
 * Stores all three kinds of data in one append-only file of records. For byte arrays and ints it
 * keeps the file offset of the latest record for each key. Loading scans the file from the start,
 * records those offsets and replays every record into the base class callbacks. Writes go through
 * a FileSink from the subclass factory, and a RandomAccessFile reads them back. A bytes record is
 * its length, its identifier and the data; an int or listed-int record is a negative tag followed
 * by the value.
 */
package com.ralderen.engines.persistence.underlying;

import com.ralderen.engines.persistence.PersistenceException;
import com.ralderen.engines.persistence.UnderlyingPersistence;
import com.ralderen.engines.persistence.UnderlyingPersistenceException;
import com.ralderen.ultools.io.outputstream.FileSink;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractFilePersistence extends UnderlyingPersistence
{
	private final String filename;
	
	/**
	 * Maps a tag back to its id: ints at their ordinal, and list ids after them at noIntIds plus
	 * their ordinal.
	 */
	private UnderlyingPersistence.Id[] identifiers;
	private int noIntIds;
	
	private FileSink fileWriter;
	private RandomAccessFile fileReader;
	/**
	 * Offset where the next record will start; new records take this value as their position
	 * before write advances it.
	 */
	private long fileLength;
	
	private final Map<Integer, Long> bytesPositions;
	private final Map<IntId, Long> intPositions = new HashMap<IntId, Long>();
	
	private final byte[] doubleIntBuffer = new byte[8];

	public AbstractFilePersistence(String fileName)
	{
		this(fileName, DEFAULT.INITIAL_MAP_SIZE);
	}
	
	public AbstractFilePersistence(String fileName, int initMapSize)
	{
		filename = fileName;
		bytesPositions = new HashMap<Integer, Long>(initMapSize != 0 ? initMapSize : DEFAULT.INITIAL_MAP_SIZE);
	}

	@Override
	protected void load() throws UnderlyingPersistenceException, PersistenceException
	{
		noIntIds = getIntIds().length;
		
		identifiers = new Id[noIntIds + getIntListIds().length];
		for (IntId intId : getIntIds())
		{
			identifiers[intId.ordinal()] = intId;
		}
		for (IntListId intListId : getIntListIds())
		{
			identifiers[noIntIds + intListId.ordinal()] = intListId;
		}
		
		loadFile(true);
	}
	
	/**
	 * Closes both handles and reopens without append, which truncates the file, so the rescan
	 * finds no records and both offset maps end up empty.
	 */
	@Override
	protected void clear() throws UnderlyingPersistenceException, PersistenceException
	{
		dispose();
		loadFile(false);
	}

	@Override
	protected void dispose() throws UnderlyingPersistenceException
	{
		try
		{
			fileWriter.close();
			fileReader.close();
		}
		catch (IOException ex)
		{
			throw new UnderlyingPersistenceException(ex.getMessage());
		}
	}

	private void loadFile(boolean append) throws UnderlyingPersistenceException, PersistenceException 
	{
		try
		{
			fileWriter = getNewFileWriter(new FileOutputStream(filename, append));
			fileWriter.start();
			
			fileReader = new RandomAccessFile(filename, "r");
			fileLength = fileReader.length();

			bytesPositions.clear();
			intPositions.clear();
			
			// Each record starts with an int: a non-negative value is the length of a
			// bytes record (followed by its sequence number and data), a negative value
			// identifies an int or listed int (followed by its value)
			int id;
			byte[] bytes;
			fileReader.seek(0);
			while (fileReader.getFilePointer() < fileLength)
			{
				id = fileReader.readInt();
				if (id >= 0)
				{
					int msgSeqNum = fileReader.readInt();
					// After reading length and identifier the pointer is 8 bytes past the record
					// start, so the stored offset is the record start; a repeated identifier keeps
					// the later record.
					bytesPositions.put(msgSeqNum, new Long(fileReader.getFilePointer() - 8));
					int length = id;
					bytes = new byte[length];
					fileReader.read(bytes);
					onBytesLoad(msgSeqNum, bytes);
				}
				else
				{
					// Tags -1 down to -noIntIds are ints; with 3 int ids, tag -2 gives index 1 and
					// tag -4 gives index 3, the first list id.
					if (id > -1 - noIntIds)
					{
						IntId intId = (IntId) identifiers[-1 - id];
						// Minus 4 undoes the tag just read, giving the record start that
						// retrieveInt expects.
						intPositions.put(intId, new Long(fileReader.getFilePointer() - 4));
						onIntLoad(intId, fileReader.readInt());
					}
					else
					{
						onListedIntLoad((IntListId) identifiers[-1 - id], fileReader.readInt());
					}
				}
			}
		}
		catch (IOException ex)
		{
			throw new UnderlyingPersistenceException(ex.getMessage());
		}
	}
	
	protected abstract FileSink getNewFileWriter(FileOutputStream fos) throws IOException;

	@Override
	protected void persistBytes(int identifier, byte[] value) throws UnderlyingPersistenceException
	{
		// The header holds the length first and the identifier second, in the order that loadFile
		// and retrieveBytes read them.
		bytesPositions.put(identifier, fileLength);
		write(value.length, identifier, value);
	}

	@Override
	protected byte[] retrieveBytes(int identifier) throws UnderlyingPersistenceException
	{
		Long position = bytesPositions.get(identifier);
		if (position == null)
		{
			return null;
		}
		long pos = position;
		try
		{
			// The writer is given the end of the part about to be read: first the length field,
			// then the whole record once its length is known.
			fileWriter.forceFlushPos(pos + 4);
			fileReader.seek(pos);
			int len = fileReader.readInt();
			fileWriter.forceFlushPos(pos + 8 + len);
			int readMsgSeqNum = fileReader.readInt();
			// The identifier stored beside the length checks that the offset still belongs to this
			// key.
			if (readMsgSeqNum != identifier)
			{
				throw new Exception("Incompatible message sequence numbers (read: " + readMsgSeqNum + ", expected: " + identifier + ")");
			}
			byte[] bytes = new byte[len];
			fileReader.readFully(bytes);
			return bytes;
		}
		catch (Exception ex)
		{
			throw new UnderlyingPersistenceException(ex.getMessage());
		}
	}

	@Override
	protected void persistInt(IntId intId, int value) throws UnderlyingPersistenceException
	{
		intPositions.put(intId, fileLength);
		write(getIndex(intId), value, null);
	}

	@Override
	protected int retrieveInt(IntId intId) throws UnderlyingPersistenceException
	{
		Long position = intPositions.get(intId);
		if (position == null)
		{
			// No record since the last load or reset, so this gives the id's default.
			return intId.defaultValue();
		}
		long pos = position;
		try
		{
			fileWriter.forceFlushPos(pos + 8);
			fileReader.seek(pos);
			int id = fileReader.readInt();
			if (id != getIndex(intId))
			{
				throw new Exception("Incompatible indexes (read: " + id + ", expected: " + getIndex(intId) + ")");
			}
			return fileReader.readInt();
		}
		catch (Exception ex)
		{
			throw new UnderlyingPersistenceException(ex.getMessage());
		}
	}

	@Override
	protected void persistListedInt(IntListId intListId, int value) throws UnderlyingPersistenceException
	{
		write(getIndex(intListId), value, null);
	}

	@Override
	protected List<Integer> retrieveIntList(IntListId intListId) throws UnderlyingPersistenceException
	{
		List<Integer> list = new ArrayList<Integer>();
		int id, index = getIndex(intListId);
		try
		{
			// Keeps the values whose tag matches, in file order; a bytes record is skipped as its
			// identifier plus its data, id + 4 bytes.
			fileWriter.forceFlushPos(fileLength);
			fileReader.seek(0);
			while (fileReader.getFilePointer() < fileLength)
			{
				id = fileReader.readInt();
				if (id >= 0)
				{
					fileReader.skipBytes(id + 4);
				}
				else
				{
					if (id != index)
					{
						fileReader.skipBytes(4);
					}
					else
					{
						list.add(fileReader.readInt());
					}
				}
			}
			return list;
		}
		catch (Exception ex)
		{
			throw new UnderlyingPersistenceException(ex.getMessage());
		}
	}

	/**
	 * Packs both ints big-endian, the order RandomAccessFile.readInt reads them back, and advances
	 * fileLength by 8 plus any data.
	 */
	private void write(int firstInt, int secondInt, byte[] bytes) throws UnderlyingPersistenceException
	{
		doubleIntBuffer[0] = (byte) (firstInt >>> 24);
		doubleIntBuffer[1] = (byte) (firstInt >>> 16);
		doubleIntBuffer[2] = (byte) (firstInt >>> 8);
		doubleIntBuffer[3] = (byte) firstInt;
		
		doubleIntBuffer[4] = (byte) (secondInt >>> 24);
		doubleIntBuffer[5] = (byte) (secondInt >>> 16);
		doubleIntBuffer[6] = (byte) (secondInt >>> 8);
		doubleIntBuffer[7] = (byte) secondInt;

		try
		{
			if (bytes == null)
			{
				fileWriter.writePosFlushed(doubleIntBuffer, 0, 8);
				fileLength += 8;
			}
			else
			{
				fileWriter.writePosFlushed(doubleIntBuffer, bytes, 0, bytes.length);
				fileLength += 8 + bytes.length;
			}
		}
		catch (IOException ex)
		{
			throw new UnderlyingPersistenceException(ex.getMessage());
		}
	}

	/**
	 * Ordinal 0 becomes -1 and ordinal 2 becomes -3, so no tag collides with a bytes length, which
	 * is never negative.
	 */
	private int getIndex(IntId intId)
	{
		return -1 - intId.ordinal();
	}
	
	private int getIndex(IntListId intListId)
	{
		return -1 - noIntIds - intListId.ordinal();
	}
	
	private static interface DEFAULT
	{
		public static final int INITIAL_MAP_SIZE = 100;
	}
}
