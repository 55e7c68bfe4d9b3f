/*
 * Caches and routes three kinds of data between callers and a storage subclass: byte arrays keyed
 * by an int, ints keyed by IntId, and appendable int lists keyed by IntListId. Each kind gets a
 * DataUsage that decides whether put writes through the persist hooks, whether values are kept in
 * memory, and whether get reads the cache or the retrieve hooks. open builds the caches and then
 * calls the subclass load, which feeds stored values through the onXLoad methods into the cache
 * and on to the overlying Persistence. The int and list caches are indexed by each id's ordinal.
 */
package com.ralderen.engines.persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class UnderlyingPersistence
{
    private Persistence overlyingPersistence;
    
    public interface Id
    {
    }
    
    public interface IntId extends Id
    {
        public int ordinal();
        
        public int defaultValue();
    }
    
    public interface IntListId extends Id
    {
        public int ordinal();
    }
    
    /**
     * NOT_USED makes put and get throw; ONLY_CACHE keeps values in memory only; QUICK_RETRIEVE
     * writes through and reads from memory; DIRECT_RETRIEVE writes through and reads through the
     * retrieve hooks with no cache.
     */
    public static enum DataUsage
    {
        NOT_USED, ONLY_CACHE, QUICK_RETRIEVE, DIRECT_RETRIEVE
    }
    
    /**
     * Null unless a subclass forces a usage; when set, it replaces any asked usage other than
     * NOT_USED.
     */
    private final DataUsage forcedBytesUsage;
    private DataUsage bytesUsage;
    private Map<Integer, byte[]> bytesMap;
    
    private final DataUsage forcedIntUsage;
    private DataUsage intUsage;
    private IntId[] intIdentifiers;
    /**
     * Kept apart from intValues so reset can copy the defaults back.
     */
    private int[] intDefaultValues;
    private int[] intValues;
    
    private final DataUsage forcedIntListUsage;
    private DataUsage intListUsage;
    private IntListId[] intListIdentifiers;
    /**
     * One list per list id, at the position of its ordinal.
     */
    private List<List<Integer>> intLists;
    
    public UnderlyingPersistence()
    {
        this(null, null, null);
    }
    
    public UnderlyingPersistence(DataUsage forcedBytesUse, DataUsage forcedIntUse, DataUsage forcedIntListUse)
    {
        this.forcedBytesUsage = forcedBytesUse;
        this.forcedIntUsage = forcedIntUse;
        this.forcedIntListUsage = forcedIntListUse;
    }
    
    protected final void setUsage(DataUsage bytesUse, DataUsage intUse, DataUsage intListUse)
    {
        bytesUsage = getUsage(bytesUse, forcedBytesUsage);
        intUsage = getUsage(intUse, forcedIntUsage);
        intListUsage = getUsage(intListUse, forcedIntListUsage);
    }
    
    /**
     * A null or NOT_USED request always gives NOT_USED; otherwise a forced usage wins over the
     * request. For example, asking ONLY_CACHE with QUICK_RETRIEVE forced gives QUICK_RETRIEVE, and
     * asking NOT_USED with anything forced gives NOT_USED.
     */
    private DataUsage getUsage(DataUsage asked, DataUsage forced)
    {
        if (asked == null || asked == DataUsage.NOT_USED)
        {
            return DataUsage.NOT_USED;
        }
        
        if (forced == null)
        {
            return asked;
        }
        
        return forced;
    }
    
    /**
     * Caches are created before the subclass load at the end, because that load fills them through
     * the onXLoad callbacks. A null id array is accepted only when that kind is unused, and is
     * then replaced by an empty array, so later code and getIntIds need no null checks.
     */
    protected final void open(Persistence overlying, IntId[] intIds, IntListId[] intListIds) throws UnderlyingPersistenceException, PersistenceException
    {
        this.overlyingPersistence = overlying;
        
        if (useCache(bytesUsage))
        {
            this.bytesMap = new HashMap<Integer, byte[]>();
        }
        
        this.intIdentifiers = intIds;
        if (intIdentifiers == null)
        {
            if (intUsage != DataUsage.NOT_USED)
            {
                throw new UnderlyingPersistenceException("Missing int identifiers");
            }
            intIdentifiers = new IntId[0];
        }
        if (useCache(intUsage))
        {
            intDefaultValues = new int[intIdentifiers.length];
            // Ordinals index the arrays directly, so each must be below the number of ids or this
            // throws ArrayIndexOutOfBoundsException; a repeated ordinal overwrites the earlier
            // default.
            for (IntId intId : intIdentifiers)
            {
                intDefaultValues[intId.ordinal()] = intId.defaultValue();
            }
            intValues = new int[intDefaultValues.length];
            System.arraycopy(intDefaultValues, 0, intValues, 0, intDefaultValues.length);
        }
        
        this.intListIdentifiers = intListIds;
        if (intListIdentifiers == null)
        {
            if (intListUsage != DataUsage.NOT_USED)
            {
                throw new UnderlyingPersistenceException("Missing int list identifiers");
            }
            intListIdentifiers = new IntListId[0];
        }
        if (useCache(intListUsage))
        {
            intLists = new ArrayList<List<Integer>>(intListIdentifiers.length);
            for (int i = intListIdentifiers.length - 1; i >= 0; i--)
            {
                intLists.add(new LinkedList<Integer>());
            }
        }
        
        load();
    }
    
    private boolean useCache(DataUsage usage)
    {
        return usage == DataUsage.ONLY_CACHE || usage == DataUsage.QUICK_RETRIEVE;
    }
    
    /**
     * Returns the caches to their just-opened state, with no bytes, default ints and empty lists,
     * then lets the subclass clear its storage.
     */
    protected final synchronized void reset() throws UnderlyingPersistenceException, PersistenceException
    {
    	if(useCache(bytesUsage))
    	{
    		bytesMap.clear();
    	}
    	
    	if(useCache(intUsage))
    	{
    		System.arraycopy(intDefaultValues, 0, intValues, 0, intDefaultValues.length);
    	}
    	
        if (useCache(intListUsage))
        {
        	for (List<Integer> intList : intLists)
            {
        		intList.clear();
            }
        }
        
        clear();
    }
    
    protected final synchronized void close() throws UnderlyingPersistenceException, PersistenceException
    {
        dispose();
    }
    
	protected IntId[] getIntIds()
	{
		return intIdentifiers;
	}
	
	protected IntListId[] getIntListIds()
	{
		return intListIdentifiers;
	}
	
    /**
     * Rejects unused data and negative identifiers, writes through unless the usage is ONLY_CACHE,
     * and caches afterwards, so a failing persist leaves the cache unchanged. The array is cached
     * as passed, not copied.
     */
    public final synchronized void putBytes(int identifier, byte[] value) throws UnderlyingPersistenceException
    {
        if (bytesUsage == DataUsage.NOT_USED)
        {
            throw new UnderlyingPersistenceException("Can not put bytes in this persistence");
        }
        
        if (identifier < 0)
        {
            throw new UnderlyingPersistenceException("Can not put bytes with negative index");
        }
        
        if (bytesUsage != DataUsage.ONLY_CACHE)
        {
            persistBytes(identifier, value);
        }
        
        cacheBytes(identifier, value);
    }
    
    /**
     * Called by the subclass during load for each stored record: caches the value when this usage
     * keeps a cache, then forwards it to the overlying Persistence.
     */
    protected final void onBytesLoad(int identifier, byte[] value) throws PersistenceException
    {
        cacheBytes(identifier, value);
        overlyingPersistence.onBytesLoad(identifier, value);
    }
    
    private void cacheBytes(int identifier, byte[] value)
    {
        if (useCache(bytesUsage))
        {
            bytesMap.put(identifier, value);
        }
    }
    
    /**
     * With a cache, an identifier never put or loaded gives null from the map; without one, the
     * subclass decides.
     */
    public final synchronized byte[] getBytes(int identifier) throws UnderlyingPersistenceException
    {
        if (bytesUsage == DataUsage.NOT_USED)
        {
            throw new UnderlyingPersistenceException("Can not get bytes from this persistence");
        }
        
        if (identifier < 0)
        {
            throw new UnderlyingPersistenceException("Can not get bytes with negative index");
        }
        
        if (useCache(bytesUsage))
        {
            return bytesMap.get(identifier);
        }
        
        return retrieveBytes(identifier);
    }
    
    /**
     * Same order as putBytes, persist first and then cache, but with no range check on the id.
     */
    public final synchronized void putInt(IntId intId, int value) throws UnderlyingPersistenceException
    {
        if (intUsage == DataUsage.NOT_USED)
        {
            throw new UnderlyingPersistenceException("Can not put int in this persistence");
        }
        
        if (intUsage != DataUsage.ONLY_CACHE)
        {
            persistInt(intId, value);
        }
        
        cacheInt(intId, value);
    }
    
    protected final void onIntLoad(IntId intId, int value) throws PersistenceException
    {
        cacheInt(intId, value);
        overlyingPersistence.onIntLoad(intId, value);
    }
    
    /**
     * Overwrites the slot at the id's ordinal, so the latest put or loaded value wins.
     */
    private void cacheInt(IntId intId, int value)
    {
        if (useCache(intUsage))
        {
            intValues[intId.ordinal()] = value;
        }
    }
    
    public final synchronized int getInt(IntId intId) throws UnderlyingPersistenceException
    {
        if (intUsage == DataUsage.NOT_USED)
        {
            throw new UnderlyingPersistenceException("Can not get int from this persistence");
        }
        
        if (useCache(intUsage))
        {
            return intValues[intId.ordinal()];
        }
        
        return retrieveInt(intId);
    }
    
    public final synchronized void putListedInt(IntListId intListId, int value) throws UnderlyingPersistenceException
    {
        if (intListUsage == DataUsage.NOT_USED)
        {
            throw new UnderlyingPersistenceException("Can not put listed int in this persistence");
        }
        
        if (intListUsage != DataUsage.ONLY_CACHE)
        {
            persistListedInt(intListId, value);
        }
        
        cacheListedInt(intListId, value);
    }
    
    protected final void onListedIntLoad(IntListId intListId, int value) throws PersistenceException
    {
        cacheListedInt(intListId, value);
        overlyingPersistence.onListedIntLoad(intListId, value);
    }
    
    private void cacheListedInt(IntListId intListId, int value)
    {
        if (useCache(intListUsage))
        {
            intLists.get(intListId.ordinal()).add(value);
        }
    }
    
    public final synchronized List<Integer> getIntList(IntListId intListId) throws UnderlyingPersistenceException
    {
        if (intListUsage == DataUsage.NOT_USED)
        {
            throw new UnderlyingPersistenceException("Can not get listed int from this persistence");
        }
        
        if (useCache(intListUsage))
        {
            // Returns a copy, so callers can change the list without touching the cache.
            return new LinkedList<Integer>(intLists.get(intListId.ordinal()));
        }
        
        return retrieveIntList(intListId);
    }
    
    /**
     * Runs at the end of open, after the caches exist; stored values reach the caches only through
     * the onXLoad methods it calls.
     */
    protected abstract void load() throws UnderlyingPersistenceException, PersistenceException;
    
    protected abstract void clear() throws UnderlyingPersistenceException, PersistenceException;
    
    protected abstract void dispose() throws UnderlyingPersistenceException, PersistenceException;
    
    /**
     * Write hooks are skipped for NOT_USED and ONLY_CACHE.
     */
    protected abstract void persistBytes(int identifier, byte[] value) throws UnderlyingPersistenceException;
    
    /**
     * Read hooks are used only when the usage keeps no cache.
     */
    protected abstract byte[] retrieveBytes(int identifier) throws UnderlyingPersistenceException;
    
    protected abstract void persistInt(IntId intId, int value) throws UnderlyingPersistenceException;
    
    protected abstract int retrieveInt(IntId intId) throws UnderlyingPersistenceException;
    
    protected abstract void persistListedInt(IntListId intListId, int value) throws UnderlyingPersistenceException;
    
    protected abstract List<Integer> retrieveIntList(IntListId intListId) throws UnderlyingPersistenceException;
}
