/*
 * Turns channel requests into a stream of content items: either one channel looked up by id, or
 * every channel from the channel manager that passes client-side filters. fetch reads the request
 * type's ordinal to pick the path. Both paths write the inherited hasMore flag, which paging
 * callers read after the stream runs. The list path collects the matches, trims them to the
 * inherited pageSize and converts each channel with ContentUtils. Any other ordinal yields an
 * error stream.
 */
package app.datasource;

import rx.functions.Action1;
import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.ChannelRequest;
import com.symerex.client.connect.core.ui.alert.SimpleException;

import app.content.util.ContentUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.track.model.StringUtils;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;

/**
 * Content data source for channels
 *
 * Lookup types by request type ordinal:
 *  0 - a single channel by id
 *  1 - all channels matching the request filters
 */
public class ChannelDataSource extends ContentDataSource {

    public ChannelDataSource() {
        super(Type.CHANNEL, ChannelRequest.class);
    }

    @Override
    public Observable fetch(Object request) {
        Observable channelObservable;
        ChannelRequest channelRequest = (ChannelRequest) request;
        switch (channelRequest.requestType.ordinal()) {
            case 0:
                ChannelItem item = AppManager.coreManager.getChannelManager().
                        getChannelById(channelRequest.channelId);
                // A single lookup never has a second page, so hasMore is cleared whether or not
                // the channel exists.
                hasMore = false;
                if (item != null) {
                    // The scalar observable emits the one converted item and completes on
                    // subscribe. A missing channel gives an empty stream instead of an error.
                    channelObservable = ScalarSynchronousObservable.create(
                            ContentUtils.channelToContentData(item));
                } else {
                    channelObservable = Observable.empty();
                }
                break;
            case 1:
                // loadChannels emits a list, which flatMap splits into single channels so each one
                // can be filtered.
                channelObservable = AppManager.coreManager.getChannelManager().loadChannels()
                        .flatMap(Observable::from)
                        // filter non-matching channels client side
                        .filter(channel -> {
                            // A null query accepts every network; otherwise the network must match
                            // the query, ignoring case.
                            boolean network = channelRequest.query == null ||
                                    channelRequest.query.equalsIgnoreCase(channel.network);
                            // the channel matches when its skuIds contain one of the requested ids
                            boolean skuId = false;
                            // A null id list accepts every channel. An empty id list, or a channel
                            // with no skuIds, leaves skuId false and drops the channel.
                            if (channelRequest.channelIds == null) {
                                skuId = true;
                            } else if (!StringUtils.isEmpty(channel.skuIds) &&
                                    !StringUtils.isEmpty(channelRequest.channelIds)) {
                                for (String id : channelRequest.channelIds) {
                                    if (channel.skuIds.contains(id)) {
                                        skuId = true;
                                        break;
                                    }
                                }
                            }
                            return network && skuId;
                        })
                        .toList()
                        .map(list -> {
                            // A pageSize of -1 means no limit. Example: pageSize 20 with 25
                            // matches gives the first 20 items and hasMore true; 12 matches gives
                            // all 12 and hasMore false.
                            boolean trimList = pageSize != -1 &&
                                               list.size() > pageSize;
                            hasMore = trimList;
                            return trimList ? list.subList(0, pageSize) : list;
                        })
                        .flatMap(Observable::from)
                        .map(ContentUtils::channelToContentData)
                        .doOnError((Action1<Throwable>) throwable -> hasMore = false);
                break;
            // Unknown request types fail through the stream rather than by throwing from fetch.
            default:
                channelObservable = Observable.error(
                        new SimpleException("Incorrect parameter provided for request"));
        }
        return channelObservable;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
