/*
 * Wraps appendLocalChannels as an RxJava Func1 so that load() can pass it to map on the collected
 * list.
 */
package app.epg.channels;

import rx.functions.Func1;

import java.util.List;

public final class LocalChannelAppender implements Func1 {
    private final ChannelGuideLoader loader;

    public LocalChannelAppender(ChannelGuideLoader channelGuideLoader) {
        this.loader = channelGuideLoader;
    }

    @Override
    public final Object call(Object obj) {
        return this.loader.appendLocalChannels((List) obj);
    }
}
