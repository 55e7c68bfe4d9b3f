package com.ralderen.ulfix;

import com.ralderen.engines.persistence.PersistenceException;
import com.ralderen.engines.persistence.underlying.BufferedFilePersistence;
import com.ralderen.engines.persistence.underlying.DummyPersistence;
import com.ralderen.engines.persistence.underlying.FilePersistence;

/**
 * This class is used to create ulfix persistence.<br>
 * Subclasses can override methods to create custom ulfix persistences.
 */
public class PersistenceFactory
{
    /**
     * Creates a new Ulfix Persistence.<br>
     * Default version throws an exception.
     */
    public Persistence newPersistence() throws PersistenceException
    {
        // Subclasses must override this. The base class never supplies a default persistence.
        throw new PersistenceException("no default persistence defined");
    }

    /**
     * Creates a dummy persistence.
     */
    public Persistence newDummyPersistence() throws PersistenceException
    {
        return new PersistenceImpl(new DummyPersistence());
    }
    /**
     * Creates a file persistence.
     */
    public Persistence newFilePersistence(String directoryPath, int maxInstances) throws PersistenceException
    {
        // maxInstances is passed unchanged to FilePersistence.
        return new PersistenceImpl(new FilePersistence(directoryPath, maxInstances));
    }

    /**
     * Creates a buffered file persistence.
     */
    public Persistence newFilePersistence(String directoryPath, int maxInstances, int bufferSize) throws PersistenceException
    {
        // Same as the two-argument form, with bufferSize passed to BufferedFilePersistence.
        return new PersistenceImpl(new BufferedFilePersistence(directoryPath, maxInstances, bufferSize));
    }
}
