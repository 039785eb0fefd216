/*
 * Fetches content of one type for an offer from its data source and wraps the result in a
 * ContentSection. A failed request still yields an empty section of the same type. Loaded sections
 * and errors reach the view through the ContentView callbacks. supportedTypes sets the order that
 * compareSections sorts sections into.
 */
package app.offer.details.v1;

import rx.Observable;

import com.symerex.client.connect.core.aggregator.rest.AggregatorTileListResponse;
import com.symerex.client.connect.core.aggregator.rest.Tile;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.epg.ChannelRequest;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.mobile.shop.BaseOfferDetailsModel;

import app.content.util.ContentUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Retrieves promoted content items for the specified offer
 */

public class PromotedContentModel extends BaseOfferDetailsModel {

    /**
     * Position in this list is the sort key: aggregator lists come first and clips come last.
     */
    public final List<ContentDataSource.Type> supportedTypes = new ArrayList<>(Arrays.asList(ContentDataSource.Type.AGGREGATOR_LIST,
            ContentDataSource.Type.SERIES,
            ContentDataSource.Type.MOVIE,
            ContentDataSource.Type.CHANNEL,
            ContentDataSource.Type.CLIP));

    public PromotedContentModel(ContentView presenter) {
        super(presenter);
    }

    public void notifyContentLoaded(List contentSections) {
        ((ContentView) view).onContentLoaded(contentSections);
    }

    public void notifyError(Throwable throwable) {
        ((ContentView) view).onContentError(throwable);
    }

    // Orders sections by the position of their type in supportedTypes
    public Integer compareSections(ContentSection contentSection, ContentSection t1) {
        // indexOf returns -1 for a type not in the list, so such a section sorts before every
        // supported one. For example, MOVIE (2) against CHANNEL (3) gives -1.
        int indexOfContentSection1 = supportedTypes.indexOf(contentSection.sourceType);
        int indexOfContentSection2 = supportedTypes.indexOf(t1.sourceType);
        if (indexOfContentSection1 < indexOfContentSection2) {
            return -1;
        } else if (indexOfContentSection1 == indexOfContentSection2) {
            return 0;
        }

        return 1;
    }

    public interface ContentView extends BaseOfferDetailsModel.Presenter {

        public void onContentLoaded(List<ContentSection> contentSections);
        public void onContentError(Throwable throwable);

    }

    public static List getTileItems(AggregatorTileListResponse.Tiles e) {
        return e.tile_items;
    }

    /**
     * Converts each tile with ContentUtils. The resulting section is always typed AGGREGATOR_LIST,
     * and every element is cast to Tile.
     */
    public static ContentSection toContentSection(String offerId, List tiles) {
        // Convert tiles to content data
        ArrayList<ContentData> contentData = new ArrayList<>();
        for (Tile item : (List<Tile>) tiles) {
            contentData.add(ContentUtils.tileToContentData(item));
        }

        return new ContentSection(contentData, ContentDataSource.Type.AGGREGATOR_LIST, offerId);
    }

    /**
     * The error is ignored and an empty aggregator section is returned in its place.
     */
    public static ContentSection emptySection(String offerId, Throwable error) {
        return new ContentSection(ContentDataSource.Type.AGGREGATOR_LIST, offerId);
    }

    /**
     * Builds the request for the type, runs it on the IO scheduler and collects every emitted item
     * into one list. The result emits a single section: either all the items or, on error, an
     * empty section.
     */
    public final Observable<ContentSection> fetchContent(String offerId, List<String> skuIds, ContentDataSource.Type type) {
        // Create datasource
        ContentDataSource contentDataSource = ContentUtils.createDataSource(type);
        Object requestData;
        if (type == ContentDataSource.Type.CHANNEL) {
            // Channel requests carry the sku ids and use CHANNEL_ALL, which is the only request
            // type that accepts sku ids.
            ChannelRequest.RequestType requestType = ChannelRequest.RequestType.CHANNEL_ALL;
            if (requestType != ChannelRequest.RequestType.CHANNEL_ALL) {
                throw new IllegalArgumentException("You need to have type CHANNEL_ALL to set skuids on request!");
            }
            requestData = ChannelRequest.create(requestType, null, null,
                    skuIds);
        } else {
            // Other types use the data source's default request. Search requests are narrowed to
            // this offer through offer_id.
            requestData = contentDataSource.getRequestData();
            if (requestData instanceof SearchRequest) {
                ((SearchRequest) requestData).setParam("offer_id", offerId);
            }
        }

        // toList waits for the source to complete, so the section receives all items at once.
        return contentDataSource
                .request(requestData)
                .subscribeOn(Schedulers.io())
                .toList()
                .map(contentData -> new ContentSection((List<ContentData>) contentData, type, offerId))
                .onErrorReturn(throwable -> new ContentSection(type, offerId));
    }
}
