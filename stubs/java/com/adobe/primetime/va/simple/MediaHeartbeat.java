/*
 * Stand-in for MediaHeartbeat of the Adobe media heartbeat SDK (com.adobe.primetime), which no
 * package registry serves. Only what this app calls, written from its call sites. It keeps the
 * tracking session's state and the calls made in it; it sends nothing to a tracking server.
 */
package com.adobe.primetime.va.simple;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaHeartbeat {
    private static final String TAG = "MediaHeartbeat";

    public enum MediaType {
        Video
    }

    public enum Event {
        BufferStart,
        BufferComplete
    }

    /**
     * Supplies the QoS values and the playhead when the heartbeat samples them.
     */
    public interface MediaHeartbeatDelegate {
        MediaObject getQoSObject();

        Double getCurrentPlaybackTime();
    }

    private final MediaHeartbeatDelegate delegate;
    private final MediaHeartbeatConfig config;

    /** The media of the running session, or null when no session runs. */
    private MediaObject media;
    private Map<String, String> contextData = Collections.emptyMap();
    private boolean playing;
    private boolean buffering;
    private boolean complete;
    private String lastError;
    /** The calls tracked in the running session, each with the playhead sampled at that call. */
    private final List<String> calls = new ArrayList<>();

    public MediaHeartbeat(MediaHeartbeatDelegate delegate, MediaHeartbeatConfig config) {
        this.delegate = delegate;
        this.config = config;
    }

    public static MediaObject createMediaObject(String name, String mediaId, Double length, String streamType,
            MediaType mediaType) {
        return new MediaObject()
                .put("name", name)
                .put("id", mediaId)
                .put("length", length)
                .put("streamType", streamType)
                .put("mediaType", mediaType);
    }

    public static MediaObject createQoSObject(Long bitrate, Double startupTime, Double fps, Long droppedFrames) {
        return new MediaObject()
                .put("bitrate", bitrate)
                .put("startupTime", startupTime)
                .put("fps", fps)
                .put("droppedFrames", droppedFrames);
    }

    /**
     * Starts a new session for the media; a session still running is ended first.
     */
    public synchronized void trackSessionStart(MediaObject mediaInfo, Map<String, String> data) {
        if (media != null) {
            trackSessionEnd();
        }
        media = mediaInfo;
        contextData = data != null ? new HashMap<>(data) : Collections.<String, String>emptyMap();
        playing = false;
        buffering = false;
        complete = false;
        lastError = null;
        record("sessionStart " + mediaInfo + " " + contextData);
    }

    public synchronized void trackPlay() {
        if (inSession("play")) {
            playing = true;
            record("play");
        }
    }

    public synchronized void trackPause() {
        if (inSession("pause")) {
            playing = false;
            record("pause");
        }
    }

    public synchronized void trackComplete() {
        if (inSession("complete")) {
            playing = false;
            complete = true;
            record("complete");
        }
    }

    public synchronized void trackError(String errorId) {
        if (inSession("error")) {
            lastError = errorId;
            record("error " + errorId);
        }
    }

    public synchronized void trackEvent(Event event, MediaObject info, Map<String, String> data) {
        if (!inSession(String.valueOf(event))) {
            return;
        }
        switch (event) {
            case BufferStart:
                buffering = true;
                break;
            case BufferComplete:
                buffering = false;
                break;
        }
        record(event + (info != null ? " " + info : "") + (data != null ? " " + data : ""));
    }

    /**
     * Ends the running session and forgets its state.
     */
    public synchronized void trackSessionEnd() {
        if (!inSession("sessionEnd")) {
            return;
        }
        record("sessionEnd complete=" + complete + " error=" + lastError + " calls=" + calls.size());
        media = null;
        contextData = Collections.emptyMap();
        playing = false;
        buffering = false;
        calls.clear();
    }

    private boolean inSession(String call) {
        if (media == null) {
            debug(call + " ignored: no session is running");
            return false;
        }
        return true;
    }

    private void record(String call) {
        Double playhead = delegate != null ? delegate.getCurrentPlaybackTime() : null;
        MediaObject qos = delegate != null ? delegate.getQoSObject() : null;
        String entry = call + " playhead=" + playhead + " playing=" + playing + " buffering=" + buffering
                + (qos != null ? " qos=" + qos : "");
        calls.add(entry);
        debug(entry);
    }

    private void debug(String message) {
        if (config != null && Boolean.TRUE.equals(config.debugLogging)) {
            Log.d(TAG, message);
        }
    }
}
