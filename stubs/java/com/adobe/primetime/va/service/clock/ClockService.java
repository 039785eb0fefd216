/*
 * Stand-in for the clock service plugin of the Adobe media heartbeat SDK (com.adobe.primetime),
 * which no package registry serves. The real class name could not be checked; this one is chosen
 * from the app's call site. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.va.service.clock;

import com.adobe.primetime.core.ILogger;
import com.adobe.primetime.core.plugin.IPlugin;

/**
 * The time source plugin that the tracker registers before the other modules.
 */
public class ClockService implements IPlugin {
    public static final String NAME = "service.clock";

    private final ILogger logger;

    public ClockService(ILogger logger) {
        this.logger = logger;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
