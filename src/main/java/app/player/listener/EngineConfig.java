package app.player.listener;

import app.player.PlayerSession;
import app.player.SourceConfig;
import app.track.model.AudioTrackKey;

import okhttp3.OkHttpClient;

/**
 * Settings a player engine is built with: the source and DRM settings, the HTTP client for
 * segments and licences, and the decoder choice. The policy comes from PlayerSession.
 */
public class EngineConfig extends PlayerSession {
    public final SourceConfig config;
    /** Logging is on only while a listener is set. */
    public final Object listener;
    public final OkHttpClient okHttpClient;
    public AudioTrackKey audioTrack;
    public boolean initialized = false;
    public boolean hardwareDecoder = true;
    public boolean ready = true;
    public boolean audioEnabled = true;

    public EngineConfig(SourceConfig config, Object listener, OkHttpClient okHttpClient) {
        this.session = config;
        this.config = config;
        this.listener = listener;
        this.okHttpClient = okHttpClient;
        this.active = true;
    }

    public EngineConfig(SourceConfig config, OkHttpClient okHttpClient) {
        this(config, null, okHttpClient);
    }
}
