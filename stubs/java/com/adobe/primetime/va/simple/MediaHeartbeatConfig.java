/*
 * Stand-in for MediaHeartbeatConfig of the Adobe media heartbeat SDK (com.adobe.primetime), which
 * no package registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.va.simple;

public class MediaHeartbeatConfig {
    public String playerName;
    public String trackingServer;
    public String appVersion;
    public Boolean debugLogging = false;

    public MediaHeartbeatConfig() {
    }
}
