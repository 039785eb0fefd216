/*
 * Stand-in for AppSdk of the Nielsen App SDK (com.nielsen.app.sdk), which no package registry
 * serves. Only what this app calls, written from its call sites. It keeps the measurement
 * session's state on the device; it reports nothing to a measurement service.
 */
package com.nielsen.app.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AppSdk {
    private final Context context;
    private final JSONObject config;
    private final IAppNotifier notifier;
    /** A random id for this instance, made at construction. */
    private final String nielsenId = UUID.randomUUID().toString();

    private JSONObject channelInfo;
    private JSONObject metadata;
    private long playheadPosition = -1;
    private boolean playing;
    /** ID3 tags received since the current play started. */
    private final List<String> id3Tags = new ArrayList<>();

    public AppSdk(Context context, JSONObject config, IAppNotifier notifier) {
        this.context = context;
        this.config = config;
        this.notifier = notifier;
    }

    /**
     * Starts measuring the channel described by channelInfo; any earlier play is replaced.
     */
    public synchronized void play(JSONObject channelInfo) {
        this.channelInfo = channelInfo;
        this.metadata = null;
        this.playheadPosition = -1;
        this.id3Tags.clear();
        this.playing = true;
    }

    public synchronized void loadMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }

    public synchronized void setPlayheadPosition(long position) {
        this.playheadPosition = position;
    }

    public synchronized void sendID3(String id3Tag) {
        id3Tags.add(id3Tag);
    }

    /** Pauses measuring; the channel and metadata are kept for a later play. */
    public synchronized void stop() {
        playing = false;
    }

    /** Ends the content: channel, metadata, playhead and tags are dropped. */
    public synchronized void end() {
        playing = false;
        channelInfo = null;
        metadata = null;
        playheadPosition = -1;
        id3Tags.clear();
    }

    /**
     * There is no opt-out service behind this stand-in, so there is no opt-out page: the answer is
     * the empty string, on which the app falls back to its own URL.
     */
    public String userOptOutURLString() {
        return "";
    }

    public String getNielsenId() {
        return nielsenId;
    }
}
