/*
 * Keeps preferences only in memory: each node holds its key/value pairs in a sorted map and its
 * children's names in a set, and nothing is written anywhere, so flush and sync do nothing.
 * AbstractPreferences supplies the public API, locking and child caching, and calls these methods
 * for storage; childSpi links new children to this node, and removeNodeSpi drops a child's name
 * from its parent.
 */
package com.ralderen.ultools.prefs;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.prefs.AbstractPreferences;
import java.util.prefs.BackingStoreException;

public class SimplePreferences extends AbstractPreferences
{
    /**
     * A TreeMap, so keysSpi returns keys in sorted order.
     */
    protected final Map<String, String> entries = new TreeMap<String, String>();
    protected final Set<String> children = new HashSet<String>();

    public SimplePreferences()
    {
        // Builds a root node: null parent and empty name.
        this(null, "");
    }

    protected SimplePreferences(AbstractPreferences parent, String name)
    {
        super(parent, name);
    }

    @Override
    protected AbstractPreferences childSpi(String name)
    {
        // The set absorbs repeated names, so childrenNamesSpi lists each child once.
        children.add(name);
        return new SimplePreferences(this, name);
    }

    @Override
    protected String[] childrenNamesSpi() throws BackingStoreException
    {
        return children.toArray(new String[children.size()]);
    }

    @Override
    protected void flushSpi() throws BackingStoreException
    {

    }

    @Override
    protected String getSpi(String key)
    {
        return entries.get(key);
    }

    @Override
    protected String[] keysSpi() throws BackingStoreException
    {
        return entries.keySet().toArray(new String[entries.size()]);
    }

    @Override
    protected void putSpi(String key, String value)
    {
        entries.put(key, value);
    }

    /**
     * Runs on the node being removed; the cast holds because childSpi gives every child a
     * SimplePreferences parent.
     */
    @Override
    protected void removeNodeSpi() throws BackingStoreException
    {
        ((SimplePreferences) parent()).children.remove(name());
    }

    @Override
    protected void removeSpi(String key)
    {
        entries.remove(key);
    }

    @Override
    protected void syncSpi() throws BackingStoreException
    {
    }

    @Override
    public void exportNode(OutputStream os) throws IOException, BackingStoreException
    {
        PreferencesToolkit.export(os, this, false, false);
    }

    @Override
    public void exportSubtree(OutputStream os) throws IOException, BackingStoreException
    {
        PreferencesToolkit.export(os, this, true, false);
    }

}
