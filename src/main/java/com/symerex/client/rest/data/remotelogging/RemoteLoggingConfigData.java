package com.symerex.client.rest.data.remotelogging;

import java.util.Set;

/**
 * Body of remote_log_config.json: the remote logging settings for this device.
 */
public class RemoteLoggingConfigData {

    public RemoteLoggingConfig remote_log_config;

    /**
     * Levels in rising severity; a level logs when its ordinal is at or above the configured one.
     */
    public enum LogLevel {
        trace,
        debug,
        info,
        warn,
        error
    }

    public static class RemoteLoggingConfig {
        // lowest level that is sent
        public LogLevel log_level;
        // a partner id named here is whitelisted for remote logging
        public String partner_id;
        // log categories that are never sent (lower case once the config is handled)
        public Set<String> exclusion_list;
    }
}
