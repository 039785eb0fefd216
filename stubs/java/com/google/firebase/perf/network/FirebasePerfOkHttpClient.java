/*
 * Stand-in for FirebasePerfOkHttpClient of Firebase Performance Monitoring (firebase-perf), which
 * no package registry serves. Only what this app calls, written from its call sites. The
 * monitoring service is not rebuilt: the call runs as it is, unmeasured.
 */
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public final class FirebasePerfOkHttpClient {
    private FirebasePerfOkHttpClient() {
    }

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
