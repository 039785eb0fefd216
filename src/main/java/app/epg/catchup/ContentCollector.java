/*
 * Serves as the combiner for each program and the latest server time: it adds ended programs to
 * their channel's list in the shared map and passes every program on unchanged.
 */
package app.epg.catchup;

import rx.functions.Func2;

import com.symerex.client.connect.core.datasources.ContentData;

import java.util.Map;

/**
 * Collects ended programs into the list of their channel.
 */
public final class ContentCollector implements Func2 {
    private final Map channelGroups;

    public ContentCollector(Map channelGroups) {
        this.channelGroups = channelGroups;
    }

    @Override
    public final Object call(Object programs, Object serverNow) {
        Map channelGroups = this.channelGroups;
        ContentData content = (ContentData) programs;
        Long time = (Long) serverNow;
        // The returned content is ignored; the map changes are the effect that counts.
        CatchupPager.collectEnded(channelGroups, content, time);
        return content;
    }
}
