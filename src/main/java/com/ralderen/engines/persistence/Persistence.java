/*
 * Base for a store's front end that hands its usage choices and id tables to an
 * UnderlyingPersistence and then drives it through open, reset and close. Each lifecycle call runs
 * the underlying step first and this class's own hook second. So during open, the underlying load
 * delivers stored values through the onXLoad callbacks before load() runs here. All three
 * lifecycle methods synchronize on this object.
 */
package com.ralderen.engines.persistence;

import com.ralderen.engines.persistence.UnderlyingPersistence.DataUsage;
import com.ralderen.engines.persistence.UnderlyingPersistence.IntId;
import com.ralderen.engines.persistence.UnderlyingPersistence.IntListId;

public abstract class Persistence
{
    protected final UnderlyingPersistence underlyingPersistence;
    
    private final IntId[] intIdentifiers;
    private final IntListId[] intListIdentifiers;
    
    /**
     * Usage is resolved on the underlying store at once, while the id arrays are only kept until
     * open passes them on.
     */
    public Persistence(UnderlyingPersistence persistence, DataUsage bytesUse, DataUsage intUse, DataUsage intListUse, IntId[] intIds, IntListId[] intListIds)
    {
        this.underlyingPersistence = persistence;
        
        underlyingPersistence.setUsage(bytesUse, intUse, intListUse);
        
        this.intIdentifiers = intIds;
        this.intListIdentifiers = intListIds;
    }
    
    public final synchronized void open() throws PersistenceException
    {
        underlyingPersistence.open(this, intIdentifiers, intListIdentifiers);
        load();
    }
    
    public final synchronized void reset() throws PersistenceException
    {
        underlyingPersistence.reset();
        clear();
    }
    
    public final synchronized void close() throws PersistenceException
    {
        underlyingPersistence.close();
        dispose();
    }
    
    protected abstract void onBytesLoad(int identifier, byte[] value) throws PersistenceException;
    protected abstract void onIntLoad(IntId intId, int value) throws PersistenceException;
    protected abstract void onListedIntLoad(IntListId intListId, int value) throws PersistenceException;
    
    protected abstract void load() throws PersistenceException;
    protected abstract void clear() throws PersistenceException;
    protected abstract void dispose() throws PersistenceException;
}
