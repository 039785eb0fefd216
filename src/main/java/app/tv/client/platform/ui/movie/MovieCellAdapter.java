/*
 * Binds movie cells built from the movies_cell layout and logs tile selections to both Analytics
 * and the shared RemoteLogHub records. onItemClick2 fills those records with a feature-page
 * referrer, emits a DetailPageSelectionEvent and then opens the details page. onItemAction logs
 * the same tile data with a browse referrer but opens no page. bindExtras loads a poster and shows
 * the subtitle only until the image arrives, and bindTitle fills the title view with the item's
 * genres joined by commas.
 */
package app.tv.client.platform.ui.movie;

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

import app.track.model.StringUtils;
import d.a.a.a.b.analytics.Analytics;
import app.content.BaseControllerListener2;
import app.content.FilterManager;
import app.content.ImageLoader;
import app.deeplink2.DeepLinkUrls;
import app.analytics.RemoteLogHub;
import app.landing.ContentAdapter;

import java.util.List;

public class MovieCellAdapter extends ContentAdapter {
	public MovieCellAdapter(Context context, List<ContentData> list) {
		super(context, R.layout.movies_cell, list);
		showProgress = false;
		showThumbnailOnly = false;
	}	

	@Override
	public void onItemClick2(ContentData item, int itemPosition) {
		// Items without a contentId are skipped entirely, so no event is logged and no details
		// page opens.
		if (item != null && item.contentId != null) {
			Analytics.initAnalyticsEvent("", "", itemPosition, "", "", "vod movie", item.title);
			Analytics.initContentInfo(item, "");
			Analytics.trackDetailPageSelected();

			// contentInfo is updated from the item before the referrer fields are assigned, so the
			// referrer values set below win over anything update wrote.
			RemoteLogHub.getInstance().contentInfo.update(item, "");
			NavigationInfo navigationInfo = RemoteLogHub.getInstance().navigationInfo;
			// Resetting first keeps fields from an earlier selection out of this event, because
			// the navigationInfo object is shared.
			navigationInfo.resetNavigationInfo();
			// The position is stored as text; for example, position 3 becomes "3".
			navigationInfo.SelectedIndex = String.valueOf(itemPosition);
			navigationInfo.TileType = "vod movie";
			navigationInfo.TileName = item.title;
			RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.FEATURE_PAGE.mValue;
			RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Related Content)";
			// The event is emitted only after every field above is set, so the shared records hold
			// this selection's values at that moment.
			RemoteLogHub.getInstance().eventBus.detailPageSelectionSubject.onNext(new DetailPageSelectionEvent());
			// The cast requires the adapter to have been built with an Activity context; any other
			// Context throws ClassCastException here.
			DeepLinkUrls.openDetails((Activity) context, item, null, null, null);
		}
	}	

	@Override
	public void onItemAction(ContentData item, int index) {
		// The item must be non-null, because item.title is read without a check. contentInfo is
		// not refreshed from the item here; only its referrer fields change.
		Analytics.initAnalyticsEvent("", "", index, "", "", "vod movie", item.title);
		Analytics.trackDetailPageSelected();

		NavigationInfo navigationInfo = RemoteLogHub.getInstance().navigationInfo;
		navigationInfo.resetNavigationInfo();
		navigationInfo.SelectedIndex = String.valueOf(index);
		navigationInfo.TileType = "vod movie";
		navigationInfo.TileName = item.title;
		RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.BROWSE_MOVIES.mValue;
		RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (Browse All)";
		RemoteLogHub.getInstance().eventBus.detailPageSelectionSubject.onNext(new DetailPageSelectionEvent());
	}
	
	@Override
	public void bindExtras(final ContentData item, ImageView thumbnail, final TextView subtitle, View favicon) {
		// Movie cells always hide the favicon.
		favicon.setVisibility(View.GONE);

		ImageLoader img = new ImageLoader(thumbnail);
		img.setContentByFormat(item, "poster", false);
		// The poster is sized from integer resources, so width and height can differ per
		// configuration.
		img.setSizeRes(R.integer.movies_image_width, R.integer.movies_image_height);
		// the subtitle shows while the image loads and is hidden once the image is set
		img.controllerListener = new BaseControllerListener2() {
			@Override
			public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
				subtitle.setVisibility(View.GONE);
			}

			@Override
			public void onSubmit(String id, Object callerContext) {
				MovieCellAdapter.this.bindSubtitle(subtitle, item);
			}
		};
		// load is called only after controllerListener is assigned, so both callbacks are in place
		// for this request.
		img.load();
	}
	@Override
	public void bindTitle(ContentData item, TextView title) {
		// A layout without a title view is allowed, and nothing is bound in that case.
		if (title == null) return;

		List<String> genres = FilterManager.getInstance().toSearchValues(item.vod.genre_list);
		// The genres are converted through FilterManager and joined; for example, ["Drama",
		// "Comedy"] gives "Drama, Comedy", and an empty result clears the text. item.vod must be
		// non-null.
		title.setText(StringUtils.isNotEmpty(genres) ? StringUtils.join(genres, ", ") : "");
	}
	/**
	 * Left empty, so movie cells bind no description here.
	 */
	@Override
	public void bindDescription(ContentData item, TextView description) {}
	/**
	 * Left empty, because the poster is loaded through bindExtras instead.
	 */
	@Override
	public void bindThumbnail(ContentData item, ImageView thumbnail) {}
}
