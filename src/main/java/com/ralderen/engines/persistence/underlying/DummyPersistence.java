/*
 * Store with no backing storage: every hook does nothing, so values live only in the base class
 * caches and vanish on reset or a new open. Forcing QUICK_RETRIEVE for all three kinds means that,
 * once usage is set, any kind in use gets a cache and is read from it, not from the retrieve
 * hooks.
 */
package com.ralderen.engines.persistence.underlying;

import com.ralderen.engines.persistence.UnderlyingPersistence;

import java.util.LinkedList;
import java.util.List;

public class DummyPersistence extends UnderlyingPersistence
{
    public DummyPersistence()
    {
    	super(DataUsage.QUICK_RETRIEVE, DataUsage.QUICK_RETRIEVE, DataUsage.QUICK_RETRIEVE);
    }
    
    @Override
    protected void load()
    {
    }
    
    @Override
    protected void clear()
    {
    }
    
    @Override
    protected void dispose()
    {
    }
    
    @Override
    protected void persistBytes(int identifier, byte[] value)
    {
    }
    
    @Override
    protected byte[] retrieveBytes(int identifier)
    {
        return null;
    }
    
    @Override
    protected void persistInt(IntId intId, int value)
    {
    }
    
    @Override
    protected int retrieveInt(IntId intId)
    {
        return intId.defaultValue();
    }
    
    @Override
    protected void persistListedInt(IntListId intListId, int value)
    {
    }
    
    @Override
    protected List<Integer> retrieveIntList(IntListId intListId)
    {
        return new LinkedList<Integer>();
    }
}
