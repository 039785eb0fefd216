package app.epg.channels;

import c0.e0.n;

import java.util.List;

/**
 * Passes the incoming list to appendLocalChannels, which extends and returns it.
 */
public final class LocalChannelAppender implements n {
    private final ChannelGuideLoader loader;

    public LocalChannelAppender(ChannelGuideLoader channelGuideLoader) {
        this.loader = channelGuideLoader;
    }

    @Override
    public final Object call(Object obj) {
        return this.loader.appendLocalChannels((List) obj);
    }
}
