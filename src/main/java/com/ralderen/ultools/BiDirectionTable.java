/*
 * Keeps two string maps, one from first keys to second keys and one back, so values can be looked
 * up in either direction. put fills both maps. put12, put21 and the remove methods touch only one
 * side, so the two maps can differ.
 */
package com.ralderen.ultools;

import java.util.Hashtable;
import java.util.Map;

public class BiDirectionTable
{
    /**
     * Hashtable rejects null keys and values, so a put with a null argument throws
     * NullPointerException; the getters guard null keys themselves.
     */
    private Map<String, String> h12;
    private Map<String, String> h21;

    public BiDirectionTable()
    {
        h12 = new Hashtable<String, String>();
        h21 = new Hashtable<String, String>();
    }

    public void clear()
    {
        h12.clear();
        h21.clear();
    }

    public void put(String keyul, String keygl)
    {
        put12(keyul, keygl);
        put21(keygl, keyul);
    }

    public void put12(String key1, String key2)
    {
        h12.put(key1, key2);
    }

    public void put21(String key2, String key1)
    {
        h21.put(key2, key1);
    }

    public String get1(String key2)
    {
        if (key2 == null)
            return null;
        return h21.get(key2);
    }

    public String get2(String key1)
    {
        if (key1 == null)
            return null;
        return h12.get(key1);
    }

    public String remove1(String key2)
    {
        if (key2 == null)
            return null;
        return h21.remove(key2);
    }

    public String remove2(String key1)
    {
        if (key1 == null)
            return null;
        return h12.remove(key1);
    }

    public String getcl(String keyul)
    {
        return (get2(keyul));
    }

    public String getul(String keygl)
    {
        return (get1(keygl));
    }
}
