/*
 * Stand-in for FirebasePerfUrlConnection of Firebase Performance Monitoring (firebase-perf), which
 * no package registry serves. Only what this app calls, written from its call sites. The
 * monitoring service is not rebuilt: the connection is handed back as it is, unmeasured.
 */
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {
    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
