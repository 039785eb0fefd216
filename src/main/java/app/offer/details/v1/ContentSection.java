/*
 * Groups a list of content items with the data source type they came from and the offer they
 * belong to. PromotedContentModel builds these sections and OfferDetailsFragment reads them.
 */
package app.offer.details.v1;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;

import java.util.ArrayList;
import java.util.List;

public class ContentSection {

    public List<ContentData> items;

    // The sourcetype also determines what presenter type to use.
    public ContentDataSource.Type sourceType;
    public String offerId;

    public ContentSection(List<ContentData> items, ContentDataSource.Type sourceType, String offerId) {
        this.items = items;
        this.sourceType = sourceType;
        this.offerId = offerId;
    }

    /**
     * Starts with an empty, mutable list. PromotedContentModel uses this form for a section whose
     * fetch failed.
     */
    public ContentSection(ContentDataSource.Type sourceType, String offerId) {
        this.items = new ArrayList<>();
        this.sourceType = sourceType;
        this.offerId = offerId;
    }

}
