/*
 * Stand-in for PluginManager of the Adobe media heartbeat SDK (com.adobe.primetime), which no
 * package registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.core.plugin;

import com.adobe.primetime.core.ILogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the registered plugins by name, in registration order. A plugin added under a name that
 * is already registered replaces the earlier one.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final ILogger logger;
    private final Map<String, IPlugin> plugins = new LinkedHashMap<>();
    private final List<String> setUpNames = new ArrayList<>();
    private boolean destroyed;

    public PluginManager(ILogger logger) {
        this.logger = logger;
    }

    public synchronized void addPlugin(IPlugin plugin) {
        if (destroyed) {
            logger.error(TAG, "Cannot add plugin " + plugin.getName() + ": manager is destroyed.");
            return;
        }
        plugins.put(plugin.getName(), plugin);
    }

    /**
     * Marks every registered plugin as set up, once, while the manager is not destroyed.
     */
    public synchronized void setupPlugins() {
        if (destroyed) {
            logger.error(TAG, "Cannot set up plugins: manager is destroyed.");
            return;
        }
        for (String name : plugins.keySet()) {
            if (!setUpNames.contains(name)) {
                setUpNames.add(name);
            }
        }
    }

    public synchronized void destroy() {
        plugins.clear();
        setUpNames.clear();
        destroyed = true;
    }
}
