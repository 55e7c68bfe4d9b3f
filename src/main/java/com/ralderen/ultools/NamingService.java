/*
 * A process-wide registry mapping names to objects, held in one static synchronized map that every
 * caller shares.
 */
package com.ralderen.ultools;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class NamingService {

    private NamingService() {
    }

    private static Map m = Collections.synchronizedMap(new HashMap(10));

    /**
     * Replaces any earlier binding and returns it, or null if there was none.
     */
    public static Object bind(String name, Object object) {
        return m.put(name, object);
    }

    public static Object unbind(String name) {
        return m.remove(name);
    }

    public static Object lookup(String name) {
        return m.get(name);
    }

    /**
     * Returns a copy the caller may change freely. A null prefix copies everything; otherwise only
     * keys starting with subDir are kept, e.g. "db/" matches "db/main". The lock on m is held
     * while iterating so other threads cannot change the map mid-loop.
     */
    public static Map getMap(String subDir) {
        Map retMap = new HashMap();
        Iterator i;
        String key;
        synchronized (m) {
            if (subDir == null) {
                retMap.putAll(m);
                return retMap;
            }

            for (i = m.keySet().iterator(); i.hasNext();)
                if ((key = (String) i.next()).startsWith(subDir))
                    retMap.put(key, m.get(key));
            return retMap;
        }
    }
}
