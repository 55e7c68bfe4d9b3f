package com.ralderen.ultools.log.implementation.surrogate.apama;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This utility class helps users manage access to the surrogate Apama logging
 * facility. Debug and info logs of a surrogate Apama log are only emitted when
 * its name has been authorized here.
 */
public abstract class ApamaSurrogateLogFactory {

    private ApamaSurrogateLogFactory() {
    }

    /**
     * A concurrent map lets authorization change while loggers are running. A null name throws
     * NullPointerException.
     */
    private static final Map<String, Boolean> authorizedLoggers = new ConcurrentHashMap<String, Boolean>();

    public static boolean isAuthorized(String name) {
        Boolean value = authorizedLoggers.get(name);
        // The null check keeps a missing entry from being unboxed, so it reads as false.
        return value != null && value;
    }

    public static void setAuthorized(String name, boolean value) {
        authorizedLoggers.put(name, value);
    }
}
