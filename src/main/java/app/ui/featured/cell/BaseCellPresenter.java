/*
 * Binds content items to featured tile cells and records analytics for them. bindCell loads the
 * poster, then bindDetails sets the play icon, logo, badge, accessibility text and two click
 * listeners, then fills the metadata labels and tracks an impression. Both listeners call
 * trackSelection first. It builds item metadata from the tracking context chain and writes it into
 * the static Analytics state and the RemoteLogHub singleton before playback starts or details
 * open. Holders are cast to FeaturedCellView, so each holder passed in must implement it;
 * subclasses in this package override bindDetails and call it first.
 */
package app.ui.featured.cell;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.presenters.BadgeView;
import com.symerex.client.rest.data.SeriesData;

import app.analytics.RemoteLogHub;
import app.captions.ReceiverOwner;
import app.content.ImageLoader;
import app.content.model.ChainedProcessor;
import app.content.model.ItemMetadata;
import d.a.a.a.b.tiles.ContentSection;
import app.content.util.ContentUtils;
import app.deeplink2.DeepLinkUrls;
import app.image.ChannelLogoLoader;
import d.a.a.a.c.playback.PlaybackFlowController;
import app.track.model.StringUtils;
import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.AnalyticsEvent;
import app.ui.badge.BadgeBinder;
import app.ui.featured.FeaturedCellView;

import java.util.Collections;
import java.util.List;

/**
 * The type parameter only lets subclasses take typed holders; the code here reaches every view
 * through the cell interfaces.
 */
public class BaseCellPresenter<T extends RecyclerView.ViewHolder> {
    /**
     * Order: poster image, then details and listeners, then text labels, then the impression. A
     * cell without a poster view skips image loading but is still fully bound.
     */
    public void bindCell(ContentData item, T holder, Activity activity,
                         ChainedProcessor trackingContext) {
        ImageView posterView = ((FeaturedCellView) holder).getPosterView();
        if (posterView != null) {
            loadImage(item, posterView);
        }
        bindDetails(item, holder, activity, trackingContext);
        ContentUtils.bindMetadataLabels(item, (TextCellView) holder);
        trackImpression(item);
    }

    /**
     * Each view is optional: a null getter skips just that step, so a layout may leave any of them
     * out. Rebinding replaces the earlier click listeners, since a view keeps only one.
     */
    public void bindDetails(ContentData data, T holder, Activity activity, ChainedProcessor trackingContext) {
        FeaturedCellView cellView = (FeaturedCellView) holder;
        ImageView iconView = cellView.getIconView();
        if (iconView != null) {
            ContentUtils.updatePlayButton(iconView, data);
        }
        ImageView logoView = cellView.getLogoView();
        if (logoView != null) {
            // The logo shows only when the source name equals the media class constant's text,
            // ignoring case; a null sourceName gives false. Otherwise the logo is GONE, so it
            // takes no space.
            boolean isVEVO = MediaConstants.MEDIA_CLASS.VEVO.text.equalsIgnoreCase(data.sourceName);
            int visibility = isVEVO ? View.VISIBLE : View.GONE;
            logoView.setVisibility(visibility);
        }
        BadgeView badgeView = cellView.getBadgeView();
        // The badge is bound only when the cell has a badge view and reports it visible; otherwise
        // the badge view is not touched.
        if (badgeView != null && cellView.isBadgeVisible()) {
            BadgeBinder.showNewBadge(data, badgeView);
        }
        ImageView poster = cellView.getPosterView();
        // Set only while accessibility is off. Recordings use their program id or series id
        // instead of the content id.
        if (poster != null && !AppManager.coreManager.getAccessibilityHelper().isAccessibilityActive()) {
            String contentId = data.contentId;
            // dataType must be non-null, as equals is called on it. Example: an individual
            // recording whose program_id is P gets P as its description, not its contentId.
            if (data.dataType.equals(ContentData.Type.INDIVIDUAL_RECORDING)) {
                contentId = data.recording.program_id;
            } else if (data.dataType.equals(ContentData.Type.SERIES_RECORDING)) {
                contentId = data.seriesId;
            }
            poster.setContentDescription(contentId);
        }
        View clickTarget = cellView.getClickTarget();
        if (clickTarget != null) {
            // The selection is tracked before navigating. The position is read when the click
            // happens, so it reflects the last setPosition. Browse rows and items that
            // ReceiverOwner.canPlay accepts start playback; anything else opens details with no
            // logo URL.
            clickTarget.setOnClickListener(v -> {
                trackSelection(data, trackingContext, cellView.getCellPosition());
                // Unlike trackSelection, this needs a non-null tracking context whose state has a
                // non-null id.
                if (isBrowseRow(trackingContext.getState().id)
                        || ReceiverOwner.canPlay(data)) {
                    PlaybackFlowController.startPlayback(activity, data, true);
                } else {
                    DeepLinkUrls.openDetails(activity, data, null, null, null);
                }
            });
        }
        bindOpenListener(activity, data, cellView, trackingContext);
    }

    /**
     * Container clicks differ from click-target clicks: they ignore canPlay, and when opening
     * details they pass a channel logo URL found from the item and the section title.
     */
    public void bindOpenListener(Activity activity, ContentData data, FeaturedCellView cell, ChainedProcessor trackingContext) {
        View container = cell.getContainer();
        if (container != null) {
            container.setOnClickListener(v -> {
                trackSelection(data, trackingContext, cell.getCellPosition());
                ContentSection section = trackingContext.getState();
                if (isBrowseRow(section.id)) {
                    PlaybackFlowController.startPlayback(activity, data, true);
                } else {
                    String logoUrl = ChannelLogoLoader.findLogoUrl(data, section.sectionTitle);
                    DeepLinkUrls.openDetails(activity, data, null, null, logoUrl);
                }
            });
        }
    }

    // Tiles of these rows start playback directly instead of opening the details page.
    public final boolean isBrowseRow(String id) {
        // This is a substring match, so an id such as "home-on-now-2" counts; a null id throws.
        return id.contains("on-now")
                || id.contains("live-now")
                || id.contains("resume-watching");
    }

    /**
     * Individual recordings whose SKU ids include "tv" load by image id and formats: the series
     * thumbnail and formats when a series is attached, otherwise the description field as the
     * image id with null formats. Every other item lets the loader work from the content itself.
     * Both branches use preset 2.
     */
    public void loadImage(ContentData data, ImageView imageView) {
        if (data.dataType == ContentData.Type.INDIVIDUAL_RECORDING
                && data.getSkuIds() != null && data.getSkuIds().contains("tv")) {
            SeriesData series = data.series;
            String imageId = series != null ? series.thumbnail_id : data.description;
            List formats = series != null ? series.thumbnail_formats : null;
            ImageLoader loader = new ImageLoader(imageView);
            loader.setImageIdAndFormat(imageId, formats);
            loader.setPreset(2);
            loader.load();
        } else {
            ImageLoader loader = new ImageLoader(imageView);
            loader.setContent(data);
            loader.setPreset(2);
            loader.load();
        }
    }

    /**
     * Only profile-recommendation items are tracked; null items and other source types do nothing.
     * The analytics context is seeded before the enabled check, and when analytics is off a
     * warning is logged instead of sending anything.
     */
    public void trackImpression(ContentData itemData) {
        if (itemData != null) {
            if (ContentDataSource.Type.PROFILE_RECOMMENDATION == itemData.dataSourceType) {

                Analytics.initAnalyticsEventWithContent("", "", null, "", "", itemData, "Personal Recommendation");
                Analytics.initContentInfo(itemData, "Recommendation Tile");

                if (!Analytics.analyticsEnabled) {
                    RemoteLogHub logHub = RemoteLogHub.getInstance();
                    logHub.log("a", EventConstants.LogLevel.WARN, "Analytics not enabled", new Object[0]);
                    return;
                }

                // Builds one Browse/Impression hit with value 1. The label is read from the shared
                // Analytics.analyticsEvent at this point, then the device, content, common, event
                // and video info are applied before the hit is sent.
                HitBuilders.HitBuilder hitBuilder = Analytics.createEventBuilder("Browse", "Impression")
                        .setLabel(Analytics.analyticsEvent.getEventLabel())
                        .setValue(1L);
                Analytics.deviceInfo.apply(hitBuilder);
                Analytics.contentInfo.apply(hitBuilder);
                Analytics.commonInfo.apply(hitBuilder);
                Analytics.analyticsEvent.apply(hitBuilder);
                Analytics.videoInfo.apply(hitBuilder);
                Analytics.tracker.send(hitBuilder.build());

            }
        }
    }

    /**
     * Updates both analytics sinks for a tile click and posts a DetailPageSelectionEvent on the
     * log hub's event bus. An offer item that has a vending offer registers that offer's id first;
     * the item's labels are registered later in every case.
     */
    public void trackSelection(ContentData itemData, ChainedProcessor chainedProcessor,
                               int position) {
        Analytics.initContentInfo(itemData, "");
        RemoteLogHub.getInstance().contentInfo.update(itemData, "");
        if (ContentData.Type.OFFER == itemData.dataType && itemData.getVendingOffer() != null) {
            Analytics.updateOffers(Collections.singletonList(itemData.getVendingOffer()
                    .getOfferId()));
        }

        // The metadata starts empty. The first processor is given it and its return value is not
        // kept; if a next processor exists, what it returns becomes the metadata. Only two links
        // are followed, and a null chain leaves every field at its default.
        ItemMetadata metadata = new ItemMetadata();
        if (chainedProcessor != null) {
            chainedProcessor.process(metadata);
            if (chainedProcessor.next != null) {
                metadata = chainedProcessor.next.process(metadata);
            }
        }
        // -1 means no position, which keeps whatever index the chain produced; a position of 3
        // sets the index to 3.
        if (position != -1) {
            metadata.index = position;
        }
        // Custom dimensions 56 to 60 carry the label, description, image URL, rank and index, with
        // the numbers sent as strings.
        AnalyticsEvent currentEvent = new AnalyticsEvent("", "", "",
                "", "", Analytics.getContentTypeLabel(itemData), "");
        currentEvent.setDimension(56, metadata.label);
        currentEvent.setDimension(57, metadata.description);
        currentEvent.setDimension(58, metadata.imageUrl);
        currentEvent.setDimension(59, String.valueOf(metadata.rank));
        currentEvent.setDimension(60, String.valueOf(metadata.index));
        // Replaces the shared static event before trackDetailPageSelected runs.
        Analytics.analyticsEvent = currentEvent;
        Analytics.trackDetailPageSelected();
        Analytics.updateOffers(itemData.getLabels());
        RemoteLogHub.getInstance().navigationInfo.update(itemData, metadata);
        // A non-empty label marks a click from a featured module: the referrer becomes the feature
        // page, with the image URL as module id and the rank as position. Otherwise the click is
        // recorded as related content, and the module position field is left as it was.
        if (StringUtils.isNotEmpty(metadata.label)) {
            RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.FEATURE_PAGE.mValue;
            RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = metadata.imageUrl;
            RemoteLogHub.getInstance().contentInfo.ReferrerModulePosition = String.valueOf(metadata.rank);
        } else {
            RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.RELATED_CONTENT.mValue;
            RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Related Content)";
        }
        // The selection event is emitted last, after the log hub's content and navigation info
        // have been updated.
        RemoteLogHub logHub = RemoteLogHub.getInstance();
        DetailPageSelectionEvent event = new DetailPageSelectionEvent();
        logHub.eventBus.events.onNext(event);
    }
}
