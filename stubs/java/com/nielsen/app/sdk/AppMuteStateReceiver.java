/*
 * Stand-in for AppMuteStateReceiver of the Nielsen App SDK (com.nielsen.app.sdk), which no package
 * registry serves. Only what this app calls, written from its call sites. The session is taken as
 * Object so that this file does not depend on the app's own classes.
 */
package com.nielsen.app.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Follows volume changes and keeps whether the media stream is muted.
 */
public class AppMuteStateReceiver extends BroadcastReceiver {
    private final Object session;
    private final Context context;
    private volatile boolean muted;

    public AppMuteStateReceiver(Object session, Context context) {
        this.session = session;
        this.context = context;
    }

    @Override
    public void onReceive(Context receiverContext, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            muted = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
        }
    }
}
