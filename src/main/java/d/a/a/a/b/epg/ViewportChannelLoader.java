/*
 * Wraps another ChannelLoader for the guide grid. loadRows fetches the channel list once, builds
 * placeholder blocks for every channel and caches them in channelRows. Viewport changes are
 * debounced through a PublishSubject before reaching the inner loader. Program updates come back
 * through DiffSubscriber, which merges them into the cached rows, trims expired programs and
 * passes the diffs to the registered ViewportCallback. EpgFragment sets that callback and
 * subscribes the inner loader with diffListener; unsubscribe undoes both.
 */
package d.a.a.a.b.epg;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.log.event.EventConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class ViewportChannelLoader implements ChannelLoader {

    /**
     * A non-empty list makes loadRows skip the inner loader; DiffSubscriber merges updates into
     * this same list.
     */
    public List<ChannelBlock> channelRows;
    public final DiffSubscriber diffListener;
    public final RemoteLogHub logger = RemoteLogHub.getInstance();
    public final ChannelLoader loader;
    public final EpgTimeUtils viewport;
    public PublishSubject<ViewportInfo> viewportSubject;

    public class DiffSubscriber implements DiffLoadListener {
        public ViewportCallback callback;

        private DiffSubscriber() {
        }

        /**
         * After merging, it removes each row's leading programs whose end_time is at or before
         * minTime. The loop stops at the first program that ends later, so only the head of each
         * row is trimmed. With no callback set, as after unsubscribe, the diffs are merged but not
         * delivered.
         */
        public void onDiffLoaded(List updatedProgramRows) {
            Map<String, EpgUtils.DataDiff> diffs = EpgUtils.mergeProgramBlocks(ViewportChannelLoader.this.channelRows, updatedProgramRows);
            for (ChannelBlock channelBlock : ViewportChannelLoader.this.channelRows) {
                Iterator<ProgramItem> i = channelBlock.programs.iterator();
                while (i.hasNext() && ((ProgramItem) i.next()).program.end_time <= ViewportChannelLoader.this.viewport.minTime) {
                    i.remove();
                }
            }

            if (callback != null) {
                callback.onDiffApplied(diffs);
            }
        }
    }

    public interface ViewportCallback {
        void onDiffApplied(Map<String, EpgUtils.DataDiff> map);
    }

    public ViewportChannelLoader(EpgTimeUtils viewport, ChannelLoader loader) {
        diffListener = new DiffSubscriber();
        this.viewport = viewport;
        this.loader = loader;
        viewportSubject = PublishSubject.create();
        // Only the last viewport after 100 ms without a newer one reaches the inner loader. An
        // error is logged, and the subject stops forwarding after it.
        viewportSubject.debounce(100L, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation()).subscribe(viewportInfo -> {
            this.loader.onViewportChanged(viewportInfo);
        }, e -> {
            ViewportChannelLoader.this.logger.log("EPG_Viewport", EventConstants.LogLevel.ERROR, TextBuilders.newBuilderOf("Viewport subject failed! ").append(e.toString()).toString(), new Object[0]);
        });
    }

    @Override
    public Observable<List<ChannelItem>> loadChannels() {
        // The channel list is reached only through loadRows; this override always throws.
        throw new UnsupportedOperationException("Method intentionally left unimplemented");
    }

    @Override
    public void onViewportChanged(ViewportInfo viewport) {
        // Viewports with no channel ids are dropped before the debounce.
        if (StringUtils.isNotEmptyCollection((Collection) viewport.channelIds)) {
            viewportSubject.onNext(viewport);
        }
    }

    public Single<List<ChannelBlock>> loadRows() {
        if (StringUtils.isNotEmptyCollection((Collection) channelRows)) {
            logger.log("EPG", EventConstants.LogLevel.DEBUG, "All Channels already loaded.", new Object[0]);
            return Single.just(channelRows);
        }
        return loader.loadChannels().toSingle().subscribeOn(Schedulers.io())
            .map(channelItems -> {
                logger.log("EPG", EventConstants.LogLevel.DEBUG, "Requested all channels from Loader, building EPG Channels with TBA data...", new Object[0]);
                List visibleChannels;
                if (StringUtils.isEmptyCollection((Collection) channelItems)) {
                    visibleChannels = Collections.emptyList();
                } else {
                    // The initial window holds up to 15 channel ids, 7 on each side of the active
                    // profile's last channel, using index 0 when none is stored or found. For
                    // example, with 100 channels: index 50 gives ids 43..57, index 3 gives 0..10
                    // (11 ids), and not found gives 0..7 (8 ids).
                    String activeId = AppUtils.getActiveProfileLastChannel();
                    int index = 0;
                    if (!StringUtils.isEmpty((CharSequence) activeId)) {
                        for (int i = 0; i < channelItems.size(); i++) {
                            if (((ChannelItem) channelItems.get(i)).id.equals(activeId)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    visibleChannels = new ArrayList(channelItems.subList(Math.max(0, index - 7), Math.min(channelItems.size(), index + 7 + 1)).size());
                    for (ChannelItem channelItem : channelItems.subList(Math.max(0, index - 7), Math.min(channelItems.size(), index + 7 + 1))) {
                        visibleChannels.add(channelItem.id);
                    }
                }
                ViewportInfo viewportInfo = new ViewportInfo(visibleChannels, viewport.viewStart, viewport.viewSpan);
                ViewportChannelLoader viewportChannelLoader = ViewportChannelLoader.this;
                // Builds placeholder blocks for every channel with that window and the viewport's
                // time range, and caches them for later calls and diff merges.
                viewportChannelLoader.channelRows = EpgUtils.createTbaBlocks(channelItems, viewportInfo, viewport.minTime, viewport.totalSpan, viewport.stepSize);
                return channelRows;
            });
    }

    @Override
    public void subscribeForPrograms2(DiffLoadListener diffLoadListener) {
        // Always throws; EpgFragment subscribes the inner loader directly with diffListener.
        throw new UnsupportedOperationException("You should not call this method! Use the subscribeForPrograms(DiffLoadListener listener) instead!");
    }

    @Override
    public void unsubscribe() {
        // Clearing the callback stops late diffs from reaching a grid whose view has been
        // destroyed.
        diffListener.callback = null;
        loader.unsubscribe();
    }
}
