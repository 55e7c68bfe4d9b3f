package com.ralderen.ultools.collections;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

/**
 * A map associating several values with each key.
 * 
 * @param <K> key type
 * @param <V> value type associated to the key
 */
public interface ULMultimap<K, V> {

    int size();

    boolean isEmpty();

    boolean containsKey(Object key);

    boolean containsValue(Object value);

    /**
     * Tests one key-value pair, while containsKey and containsValue test one side only.
     */
    boolean containsEntry(Object key, Object value);

    boolean put(K key, V value);

    boolean remove(Object key, Object value);

    Collection<V> removeAll(Object key);

    void clear();

    Set<K> keySet();

    Collection<V> values();

    /**
     * Unlike put, add reports no result.
     */
    void add(K key, V value);

    Iterator<V> iterate(K key);

    Collection<V> get(K key);

}
