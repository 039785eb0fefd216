/*
 * Contract for channel sources: emit the channel list, accept viewport updates, and report program
 * diffs to a listener.
 */
package d.a.a.a.b.epg;

import rx.Observable;

import java.util.List;

public interface ChannelLoader {

    public interface DiffLoadListener {
    }

    void unsubscribe();

    Observable<List<ChannelItem>> loadChannels();

    void onViewportChanged(ViewportInfo viewportInfo);

    void subscribeForPrograms2(DiffLoadListener loadListener);
}
