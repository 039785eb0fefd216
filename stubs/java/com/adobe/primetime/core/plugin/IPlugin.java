/*
 * Stand-in for IPlugin of the Adobe media heartbeat SDK (com.adobe.primetime), which no package
 * registry serves. Only what this app calls, written from its call sites.
 */
package com.adobe.primetime.core.plugin;

public interface IPlugin {
    String getName();
}
