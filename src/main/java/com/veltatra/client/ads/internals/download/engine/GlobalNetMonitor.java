package com.veltatra.client.ads.internals.download.engine;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the objects to be told about connectivity changes while they download
 */
public class GlobalNetMonitor {
    private static final Set<Object> listeners = new HashSet<>();

    public static synchronized void register(Object listener) {
        listeners.add(listener);
    }

    public static synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }
}
