/*
 * Acts as a Map whose contents belong to the calling thread: each call goes to that thread's own
 * HashMap, created empty on first access. Two threads sharing one instance see separate entries
 * unless setAll hands both the same map.
 */
package com.ralderen.ultools.collections;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ThreadLocalMap implements Map {

    /**
     * initialValue runs once per thread on its first get, so the methods below need no null check.
     */
    private final ThreadLocal<Map> map = new ThreadLocal<Map>() {
        @Override
        protected Map initialValue() {
            return new HashMap();
        }
    };

    /**
     * Returns the live map, so changes made through it show up through this instance for the same
     * thread.
     */
    public Map getAll() {
        return map.get();
    }

    /**
     * Replaces only the calling thread's map; it must not be null, because every later call
     * dereferences it.
     */
    public void setAll(Map propertyMap) {
        map.set(propertyMap);
    }

    @SuppressWarnings("unchecked")
    public Object put(Object key, Object value) {
        Object replacedValue = map.get().put(key, value);
        return replacedValue;
    }

    public Object get(Object key) {
        return map.get().get(key);
    }

    public Object remove(Object key) {
        return map.get().remove(key);
    }

    public void clear() {
        map.get().clear();
    }

    public int size() {
        return map.get().size();
    }

    public boolean isEmpty() {
        return map.get().isEmpty();
    }

    public boolean containsKey(Object key) {
        return map.get().containsKey(key);
    }

    public boolean containsValue(Object value) {
        return map.get().containsValue(value);
    }

    @SuppressWarnings("unchecked")
    public void putAll(Map t) {
        map.get().putAll(t);
    }

    @SuppressWarnings("unchecked")
    public Set keySet() {
        // The view belongs to whichever map the thread held at call time and does not follow a
        // later setAll.
        return map.get().keySet();
    }

    @SuppressWarnings("unchecked")
    public Collection values() {
        return map.get().values();
    }

    @SuppressWarnings("unchecked")
    public Set entrySet() {
        return map.get().entrySet();
    }

}
