package com.ralderen.ultools.prefs.abs;

import com.ralderen.ultools.prefs.PreferencesToolkit;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeEvent;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

/**
 * Skeleton of a {@link Preferences} node, in the spirit of {@link java.util.prefs.AbstractPreferences},
 * whose child names are matched with a {@link Comparator}.
 * <p/>
 * With a comparator such as {@link String#CASE_INSENSITIVE_ORDER}, <code>node("A")</code> and
 * <code>node("a")</code> give the same node. A <code>null</code> comparator means exact matching.
 * <p/>
 * {@link #childSpi} may return this node itself (a child name that is an alias of the node, like the
 * root section of {@link com.ralderen.ultools.prefs.InitFilePreferences}). Such a node is returned by
 * {@link #node} but is never cached nor listed as a child, so walking the tree ends.
 * <p/>
 * Implementations provide the SPI methods: {@link #getSpi}, {@link #putSpi}, {@link #removeSpi},
 * {@link #keysSpi}, {@link #childrenNamesSpi}, {@link #childSpi}, {@link #removeNodeSpi},
 * {@link #flushSpi} and {@link #syncSpi}.
 */
public abstract class ULAbstractPreferences extends Preferences
{
    /**
     * The comparator used to match child names, <code>null</code> for exact matching.
     */
    protected final Comparator<String> comparator;

    private final String name;
    private final String absolutePath;
    private final ULAbstractPreferences parent;
    private final ULAbstractPreferences root;

    /**
     * Children already created, keyed with the comparator.
     */
    private final Map<String, ULAbstractPreferences> kidCache;
    private final List<PreferenceChangeListener> prefListeners = new CopyOnWriteArrayList<PreferenceChangeListener>();
    private final List<NodeChangeListener> nodeListeners = new CopyOnWriteArrayList<NodeChangeListener>();
    private final Object lock = new Object();
    private boolean removed = false;

    /**
     * Create a node.
     *
     * @param parent     the parent node, <code>null</code> for a root
     * @param name       the node name, relative to its parent ("" for a root)
     * @param comparator the comparator used to match child names, <code>null</code> for exact matching
     * @throws IllegalArgumentException if the name contains a slash, or if a root has a non empty name
     *                                  or a child an empty name
     */
    protected ULAbstractPreferences(ULAbstractPreferences parent, String name, Comparator<String> comparator)
    {
        if (parent == null)
        {
            if (!name.equals(""))
            {
                throw new IllegalArgumentException("Root name '" + name + "' must be \"\"");
            }
            this.absolutePath = "/";
            this.root = this;
        }
        else
        {
            if (name.indexOf('/') != -1)
            {
                throw new IllegalArgumentException("Name '" + name + "' contains '/'");
            }
            if (name.equals(""))
            {
                throw new IllegalArgumentException("Illegal name: empty string");
            }
            this.absolutePath = parent.parent == null ? "/" + name : parent.absolutePath + "/" + name;
            this.root = parent.root;
        }
        this.name = name;
        this.parent = parent;
        this.comparator = comparator;
        this.kidCache = new TreeMap<String, ULAbstractPreferences>(comparator);
    }

    /**
     * @return the comparator used to match child names, <code>null</code> for exact matching
     */
    public Comparator<String> getComparator()
    {
        return comparator;
    }

    // ------------------------------------------------------------------
    // SPI
    // ------------------------------------------------------------------

    /**
     * @return the value of the key in this node, or <code>null</code> if there is none
     */
    protected abstract String getSpi(String key);

    /**
     * Put the key / value in this node.
     */
    protected abstract void putSpi(String key, String value);

    /**
     * Remove the key from this node.
     */
    protected abstract void removeSpi(String key);

    /**
     * @return the keys having a value in this node
     */
    protected abstract String[] keysSpi() throws BackingStoreException;

    /**
     * @return the names of the children of this node in the backing store (children already created
     *         are added by {@link #childrenNames})
     */
    protected abstract String[] childrenNamesSpi() throws BackingStoreException;

    /**
     * Create the named child. Called only for a name that has no cached child.
     *
     * @return the child, or this node if the name is an alias of this node
     */
    protected abstract ULAbstractPreferences childSpi(String name);

    /**
     * Remove this node from the backing store. Its children are already removed.
     */
    protected abstract void removeNodeSpi() throws BackingStoreException;

    /**
     * Write this node (not its children) to the backing store.
     */
    protected abstract void flushSpi() throws BackingStoreException;

    /**
     * Read this node (not its children) from the backing store.
     */
    protected abstract void syncSpi() throws BackingStoreException;

    // ------------------------------------------------------------------
    // Values
    // ------------------------------------------------------------------

    public void put(String key, String value)
    {
        if (key == null || value == null)
        {
            throw new NullPointerException();
        }
        synchronized (lock)
        {
            checkNotRemoved();
            putSpi(key, value);
        }
        firePreferenceChange(key, value);
    }

    public String get(String key, String def)
    {
        if (key == null)
        {
            throw new NullPointerException("Null key");
        }
        String value = null;
        synchronized (lock)
        {
            checkNotRemoved();
            try
            {
                value = getSpi(key);
            }
            catch (Exception e)
            {
                // the default value is used when the backing store fails
            }
        }
        return value == null ? def : value;
    }

    public void remove(String key)
    {
        if (key == null)
        {
            throw new NullPointerException("Specified key cannot be null");
        }
        synchronized (lock)
        {
            checkNotRemoved();
            removeSpi(key);
        }
        firePreferenceChange(key, null);
    }

    public void clear() throws BackingStoreException
    {
        synchronized (lock)
        {
            for (String key : keys())
            {
                remove(key);
            }
        }
    }

    public void putInt(String key, int value)
    {
        put(key, Integer.toString(value));
    }

    public int getInt(String key, int def)
    {
        String value = get(key, null);
        if (value != null)
        {
            try
            {
                return Integer.parseInt(value);
            }
            catch (NumberFormatException e)
            {
                // not an int, use the default
            }
        }
        return def;
    }

    public void putLong(String key, long value)
    {
        put(key, Long.toString(value));
    }

    public long getLong(String key, long def)
    {
        String value = get(key, null);
        if (value != null)
        {
            try
            {
                return Long.parseLong(value);
            }
            catch (NumberFormatException e)
            {
                // not a long, use the default
            }
        }
        return def;
    }

    public void putBoolean(String key, boolean value)
    {
        put(key, String.valueOf(value));
    }

    public boolean getBoolean(String key, boolean def)
    {
        String value = get(key, null);
        if (value != null)
        {
            if (value.equalsIgnoreCase("true"))
            {
                return true;
            }
            if (value.equalsIgnoreCase("false"))
            {
                return false;
            }
        }
        return def;
    }

    public void putFloat(String key, float value)
    {
        put(key, Float.toString(value));
    }

    public float getFloat(String key, float def)
    {
        String value = get(key, null);
        if (value != null)
        {
            try
            {
                return Float.parseFloat(value);
            }
            catch (NumberFormatException e)
            {
                // not a float, use the default
            }
        }
        return def;
    }

    public void putDouble(String key, double value)
    {
        put(key, Double.toString(value));
    }

    public double getDouble(String key, double def)
    {
        String value = get(key, null);
        if (value != null)
        {
            try
            {
                return Double.parseDouble(value);
            }
            catch (NumberFormatException e)
            {
                // not a double, use the default
            }
        }
        return def;
    }

    public void putByteArray(String key, byte[] value)
    {
        put(key, Base64.getEncoder().encodeToString(value));
    }

    public byte[] getByteArray(String key, byte[] def)
    {
        String value = get(key, null);
        if (value != null)
        {
            try
            {
                return Base64.getDecoder().decode(value);
            }
            catch (IllegalArgumentException e)
            {
                // not base 64, use the default
            }
        }
        return def;
    }

    public String[] keys() throws BackingStoreException
    {
        synchronized (lock)
        {
            checkNotRemoved();
            return keysSpi();
        }
    }

    // ------------------------------------------------------------------
    // Tree
    // ------------------------------------------------------------------

    public String[] childrenNames() throws BackingStoreException
    {
        synchronized (lock)
        {
            checkNotRemoved();
            // cached names first, so a name matching a cached child with the comparator keeps the cached spelling
            TreeSet<String> names = new TreeSet<String>(comparator);
            names.addAll(kidCache.keySet());
            for (String s : childrenNamesSpi())
            {
                names.add(s);
            }
            return names.toArray(new String[names.size()]);
        }
    }

    public Preferences parent()
    {
        synchronized (lock)
        {
            checkNotRemoved();
            return parent;
        }
    }

    public Preferences node(String path)
    {
        synchronized (lock)
        {
            checkNotRemoved();
            if (path.equals(""))
            {
                return this;
            }
            if (path.equals("/"))
            {
                return root;
            }
            if (path.charAt(0) != '/')
            {
                return node(new StringTokenizer(path, "/", true));
            }
        }
        return root.node(new StringTokenizer(path.substring(1), "/", true));
    }

    private Preferences node(StringTokenizer path)
    {
        String token = path.nextToken();
        if (token.equals("/"))
        {
            throw new IllegalArgumentException("Consecutive slashes in path");
        }
        ULAbstractPreferences child;
        boolean added = false;
        synchronized (lock)
        {
            child = kidCache.get(token);
            if (child == null)
            {
                if (token.length() > MAX_NAME_LENGTH)
                {
                    throw new IllegalArgumentException("Node name " + token + " too long");
                }
                boolean existed;
                try
                {
                    existed = nodeListeners.isEmpty() || childExistsInStore(token);
                }
                catch (BackingStoreException e)
                {
                    // the backing store can't tell, so no child-added event is fired
                    existed = true;
                }
                child = childSpi(token);
                if (child != this)
                {
                    kidCache.put(token, child);
                    added = !existed;
                }
            }
        }
        if (added)
        {
            fireNodeChange(child, true);
        }
        if (!path.hasMoreTokens())
        {
            return child;
        }
        path.nextToken(); // consume slash
        if (!path.hasMoreTokens())
        {
            throw new IllegalArgumentException("Path ends with slash");
        }
        return child.node(path);
    }

    public boolean nodeExists(String path) throws BackingStoreException
    {
        synchronized (lock)
        {
            if (path.equals(""))
            {
                return !removed;
            }
            checkNotRemoved();
            if (path.equals("/"))
            {
                return true;
            }
            if (path.charAt(0) != '/')
            {
                return nodeExists(new StringTokenizer(path, "/", true));
            }
        }
        return root.nodeExists(new StringTokenizer(path.substring(1), "/", true));
    }

    private boolean nodeExists(StringTokenizer path) throws BackingStoreException
    {
        String token = path.nextToken();
        if (token.equals("/"))
        {
            throw new IllegalArgumentException("Consecutive slashes in path");
        }
        ULAbstractPreferences child;
        synchronized (lock)
        {
            child = kidCache.get(token);
            if (child == null)
            {
                if (!childExistsInStore(token))
                {
                    return false;
                }
                child = childSpi(token);
                if (child != this)
                {
                    kidCache.put(token, child);
                }
            }
        }
        if (!path.hasMoreTokens())
        {
            return true;
        }
        path.nextToken(); // consume slash
        if (!path.hasMoreTokens())
        {
            throw new IllegalArgumentException("Path ends with slash");
        }
        return child.nodeExists(path);
    }

    /**
     * @return true if childrenNamesSpi lists the name (matched with the comparator)
     */
    private boolean childExistsInStore(String childName) throws BackingStoreException
    {
        for (String s : childrenNamesSpi())
        {
            if (sameName(s, childName))
            {
                return true;
            }
        }
        return false;
    }

    private boolean sameName(String a, String b)
    {
        return comparator == null ? a.equals(b) : comparator.compare(a, b) == 0;
    }

    public void removeNode() throws BackingStoreException
    {
        if (this == root)
        {
            throw new UnsupportedOperationException("Can't remove the root!");
        }
        synchronized (parent.lock)
        {
            removeSubtree();
            parent.kidCache.remove(name);
        }
    }

    /**
     * Remove this node and its subtree. The caller holds the parent lock.
     */
    private void removeSubtree() throws BackingStoreException
    {
        List<ULAbstractPreferences> kids = new ArrayList<ULAbstractPreferences>();
        synchronized (lock)
        {
            checkNotRemoved();
            // children not created yet must be removed from the backing store too
            for (String kidName : childrenNamesSpi())
            {
                if (!kidCache.containsKey(kidName))
                {
                    ULAbstractPreferences kid = childSpi(kidName);
                    if (kid != this)
                    {
                        kidCache.put(kidName, kid);
                    }
                }
            }
            kids.addAll(kidCache.values());
            for (ULAbstractPreferences kid : kids)
            {
                kid.removeSubtree();
                kidCache.remove(kid.name);
            }
            removeNodeSpi();
            removed = true;
        }
        parent.fireNodeChange(this, false);
    }

    public String name()
    {
        return name;
    }

    public String absolutePath()
    {
        return absolutePath;
    }

    /**
     * These trees are neither the user nor the system tree of the platform, like custom trees of
     * {@link java.util.prefs.AbstractPreferences}.
     */
    public boolean isUserNode()
    {
        return false;
    }

    public String toString()
    {
        return (isUserNode() ? "User" : "System") + " Preference Node: " + absolutePath();
    }

    // ------------------------------------------------------------------
    // Backing store
    // ------------------------------------------------------------------

    public void flush() throws BackingStoreException
    {
        flushTree();
    }

    private void flushTree() throws BackingStoreException
    {
        List<ULAbstractPreferences> kids;
        synchronized (lock)
        {
            if (removed)
            {
                return;
            }
            flushSpi();
            kids = new ArrayList<ULAbstractPreferences>(kidCache.values());
        }
        for (ULAbstractPreferences kid : kids)
        {
            kid.flushTree();
        }
    }

    public void sync() throws BackingStoreException
    {
        syncTree();
    }

    private void syncTree() throws BackingStoreException
    {
        List<ULAbstractPreferences> kids;
        synchronized (lock)
        {
            checkNotRemoved();
            syncSpi();
            kids = new ArrayList<ULAbstractPreferences>(kidCache.values());
        }
        for (ULAbstractPreferences kid : kids)
        {
            kid.syncTree();
        }
    }

    /**
     * Export in the Java preferences XML format.
     */
    public void exportNode(OutputStream os) throws IOException, BackingStoreException
    {
        PreferencesToolkit.export(os, this, false, true);
    }

    /**
     * Export in the Java preferences XML format.
     */
    public void exportSubtree(OutputStream os) throws IOException, BackingStoreException
    {
        PreferencesToolkit.export(os, this, true, true);
    }

    // ------------------------------------------------------------------
    // Listeners
    // ------------------------------------------------------------------

    public void addPreferenceChangeListener(PreferenceChangeListener pcl)
    {
        synchronized (lock)
        {
            checkNotRemoved();
            prefListeners.add(pcl);
        }
    }

    public void removePreferenceChangeListener(PreferenceChangeListener pcl)
    {
        synchronized (lock)
        {
            checkNotRemoved();
            prefListeners.remove(pcl);
        }
    }

    public void addNodeChangeListener(NodeChangeListener ncl)
    {
        synchronized (lock)
        {
            checkNotRemoved();
            nodeListeners.add(ncl);
        }
    }

    public void removeNodeChangeListener(NodeChangeListener ncl)
    {
        synchronized (lock)
        {
            checkNotRemoved();
            nodeListeners.remove(ncl);
        }
    }

    /**
     * Listeners are called in the thread that made the change.
     */
    private void firePreferenceChange(String key, String newValue)
    {
        PreferenceChangeEvent event = new PreferenceChangeEvent(this, key, newValue);
        for (PreferenceChangeListener l : prefListeners)
        {
            l.preferenceChange(event);
        }
    }

    private void fireNodeChange(Preferences child, boolean added)
    {
        NodeChangeEvent event = new NodeChangeEvent(this, child);
        for (NodeChangeListener l : nodeListeners)
        {
            if (added)
            {
                l.childAdded(event);
            }
            else
            {
                l.childRemoved(event);
            }
        }
    }

    private void checkNotRemoved()
    {
        if (removed)
        {
            throw new IllegalStateException("Node has been removed.");
        }
    }
}
