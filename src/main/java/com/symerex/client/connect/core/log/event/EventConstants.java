package com.symerex.client.connect.core.log.event;

/**
 * Constants shared by the logging events.
 */
public final class EventConstants
{
    private EventConstants()
    {
    }

    /**
     * Severity of a log message. The constants go from the most to the least verbose: a message is
     * logged only when its level's ordinal is at least the ordinal of the configured threshold.
     */
    public enum LogLevel
    {
        VERBOSE,
        DEBUG,
        INFO,
        WARN,
        ERROR
    }
}
