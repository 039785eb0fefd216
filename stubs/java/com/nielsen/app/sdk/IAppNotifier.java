/*
 * Stand-in for IAppNotifier of the Nielsen App SDK (com.nielsen.app.sdk), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.nielsen.app.sdk;

public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int eventType, String description);
}
