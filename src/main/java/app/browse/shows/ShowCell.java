/*
 * Binds a grid cell for one show and turns a tap on it into analytics, remote-log and navigation
 * work. The constructor fixes the cell layout, `bindExtras` loads the poster, and `bindTitle`
 * fills in text for series only. A tap first writes the selection into the shared `RemoteLogHub`
 * state, then posts a detail-page event and opens the details screen. `onItemClick2` casts the
 * adapter's context to `Activity`, so the adapter must be built with an activity context.
 */
package app.browse.shows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Animatable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.quadro.tv.platform.R;

import app.analytics.RemoteLogHub;
import app.content.BaseControllerListener2;
import app.content.ImageLoader;
import app.deeplink2.DeepLinkUrls;
import app.landing.ContentAdapter;
import d.a.a.a.b.analytics.Analytics;

import java.util.List;

public class ShowCell extends ContentAdapter {
    public ShowCell(Context context, List<ContentData> itemList) {
        super(context, R.layout.shows_cell, itemList);
        showThumbnailOnly = false;
        showProgress = false;
    }

    @Override
    public void onItemClick2(ContentData contentData, int position) {
        // Items without a content id are ignored, so nothing is logged and no navigation happens
        // for them.
        if (contentData != null && contentData.contentId != null) {
            Analytics.initAnalyticsEvent("", "", position, "", "", "", contentData.title);
            Analytics.initVodInfo(null, contentData.series);
            Analytics.trackDetailPageSelected();
            NavigationInfo navigationInfo = RemoteLogHub.getInstance().navigationInfo;
            String title = contentData.title;
            // The navigation info is a shared singleton object, so it is cleared before the new
            // index and title are written. Otherwise, values left from an earlier selection would
            // leak into this event.
            navigationInfo.resetNavigationInfo();
            // The index is stored as text, so position 7 becomes "7".
            navigationInfo.SelectedIndex = String.valueOf(position);
            navigationInfo.TileType = "";
            navigationInfo.TileName = title;
            RemoteLogHub.getInstance().contentInfo.update(contentData, "");
            RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.BROWSE_MOVIES.mValue;
            RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Browse All)";
            RemoteLogHub logHub = RemoteLogHub.getInstance();
            DetailPageSelectionEvent event = new DetailPageSelectionEvent();
            // The event is posted only after `navigationInfo` and `contentInfo` are filled, so
            // listeners reading the hub see this selection.
            logHub.eventBus.detailPageSelections.onNext(event);
            DeepLinkUrls.openDetails((Activity) context, contentData, null, null, null);
        }
    }

    @Override
    public void bindTitle(ContentData contentData, TextView titleText) {
        // Only series items get a title here, and a missing `TextView` is skipped. `contentData`
        // itself is read without a null check.
        if (titleText != null && contentData.dataType == ContentData.Type.SERIES) {
            titleText.setText(contentData.title);
        }
    }

    @Override
    public void bindDescription(ContentData contentData, TextView summaryText) {

    }

    /**
     * Left empty because the poster is loaded in `bindExtras`.
     */
    @Override
    public void bindThumbnail(ContentData contentData, ImageView thumbView) {

    }

    @Override
    public void bindExtras(ContentData contentData, ImageView thumbView, TextView titleText, View extrasView) {

        extrasView.setVisibility(View.GONE);
        ImageLoader imageLoader = new ImageLoader(thumbView);
        imageLoader.setContentByFormat(contentData, "poster", false);
        imageLoader.setSizeRes(R.integer.shows_image_width, R.integer.shows_image_height);
        // `onSubmit` fills `titleText` when the image request starts, and `onFinalImageSet` hides
        // it once the poster is shown. The text is therefore visible only until an image arrives.
        imageLoader.controllerListener = new BaseControllerListener2() {
                    @Override
                    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                        titleText.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSubmit(String id, Object callerContext) {
                        ShowCell.this.bindSubtitle(titleText, contentData);
                    }
                };
        imageLoader.load();
    }
}
