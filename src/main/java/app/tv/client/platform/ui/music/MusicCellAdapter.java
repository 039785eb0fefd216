/*
 * Binds music cells from the music_cell layout, using the artist name as the title and logging a
 * selection with music tile data. onItemAction fills Analytics and the shared RemoteLogHub records
 * from the item's vod data, then emits a DetailPageSelectionEvent; it opens no page itself.
 */
package app.tv.client.platform.ui.music;

import android.content.Context;
import android.widget.TextView;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;
import com.quadro.tv.platform.R;

import d.a.a.a.b.analytics.Analytics;
import app.content.AppUtils;
import app.analytics.RemoteLogHub;
import app.landing.ContentAdapter;

import java.util.List;

public class MusicCellAdapter extends ContentAdapter {
	public MusicCellAdapter(Context context, List<ContentData> list) {
		super(context, R.layout.music_cell, list);
		showProgress = false;
	}
	@Override
	public void onItemAction(ContentData item, int index) {
		Analytics.initAnalyticsEvent("", "", index, "", "", "music", item.title);
		// Content info is taken from item.vod rather than the item itself, with null as the second
		// argument, both here and in contentInfo.update below.
		Analytics.initVodInfo(item.vod, null);
		Analytics.trackDetailPageSelected();

		NavigationInfo navigationInfo = RemoteLogHub.getInstance().navigationInfo;
		navigationInfo.resetNavigationInfo();
		navigationInfo.SelectedIndex = String.valueOf(index);
		navigationInfo.TileType = "music";
		navigationInfo.TileName = item.title;
		RemoteLogHub.getInstance().contentInfo.update(item.vod, null);
		// This is set after update, so the emitted event carries the feature-page referrer.
		RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.FEATURE_PAGE.mValue;
		RemoteLogHub.getInstance().eventBus.detailPageSelectionSubject.onNext(new DetailPageSelectionEvent());
	}
	@Override
	public void bindTitle(ContentData item, TextView title) {
		title.setText(AppUtils.getArtistName(item.vod));
	}
}
