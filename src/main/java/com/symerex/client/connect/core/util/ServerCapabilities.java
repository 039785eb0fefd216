package com.symerex.client.connect.core.util;

/**
 * The "server_capabilities" object of the client config: which optional backend APIs the
 * deployment offers. Missing keys read as false.
 */
public class ServerCapabilities {
    public boolean use_v5_2_api;
    public boolean enhanced_recommendations_support;
    public boolean timezone_filter_support;
}
