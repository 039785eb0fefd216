/*
 * Reacts to taps on guide tiles. When a tile is added, it checks playback and login. A placeholder
 * tile is first resolved to its channel by id and checked as live. Any other tile passes its own
 * on-air flag. When a tile is removed, it pushes a detail fragment through the navigator in
 * `context`. It then writes guide-tagged analytics and remote-log state into shared static and
 * singleton objects, and emits the detail-page event last.
 */
package app.epg.loader;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;

import app.animation.ContentSource;
import app.animation.UiFlowNavigator;
import d.a.a.a.a.tvhome.playback.PlaybackFlow;
import app.tv.mainmenu.BaseFragment;
import app.tv.mainmenu.UiFragmentInterface;
import app.content.util.ContentUtils;
import d.a.a.a.b.epg.ChannelItem;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.analytics.Analytics;
import app.client.core.mobile.base.analytics.dimensions.AnalyticsEvent;

public class GuideItemClickHandler extends InlineModulePresenter {

    public GuideItemClickHandler(LiveGuideFragment owner, UiFragmentInterface fragmentInterface, ContentSource source) {
        super(fragmentInterface, source);
    }

    @Override
    public void onItemAdded(ContentData content) {
        if (content.isPlaceholder()) //an epg placeholder is a channel
        {
            ChannelItem channel = AppManager.instance.getChannelManager().getChannelById(content.getChannelId());
            // An unknown channel id means the tap is ignored. Otherwise the channel is converted
            // to content and checked with the last flag fixed to true.
            if (channel != null)
                PlaybackFlow.checkPlaybackAndLogin(ContentUtils.channelToContentData(channel), this.context, this.listener, true);
        } else
            PlaybackFlow.checkPlaybackAndLogin(content, context, listener, content.isOnAir());
    }

    @Override
    public void onItemRemoved(ContentData content) {
        // The cast assumes the `context` from the superclass implements `UiFlowNavigator`. If it
        // does not, a `ClassCastException` is thrown.
        UiFlowNavigator navigator = ((UiFlowNavigator)this.context);
        BaseFragment fragment = navigator.createFragment(content,null);
        // A null fragment skips navigation only. All of the analytics below still run.
        if (fragment != null) {
            navigator.pushUIFragment(fragment, true);
        }

        // Analytics
        DetailPageSelectionEvent localDetailPageSelectionEvent = new DetailPageSelectionEvent();
        Analytics.trackContentTile(content);
        AnalyticsEvent detailInfo = new AnalyticsEvent("", "", "", "", "",
                Analytics.getContentTypeLabel(content), content.title);
        detailInfo.setDimension(105, "guide");
        // The event is stored in the shared static field before `trackDetailPageSelected` is
        // called.
        Analytics.analyticsEvent = detailInfo;
        Analytics.trackDetailPageSelected();
        RemoteLogHub.getInstance().contentInfo.update(content, "");
        NavigationInfo navigationInfo = RemoteLogHub.getInstance().navigationInfo;
        // The reset comes before the tile fields are assigned, so it cannot clear them.
        navigationInfo.resetNavigationInfo();
        navigationInfo.TileType = NavigationInfo.getTileType(content);
        navigationInfo.TileName = content.title;
        // The referrer fields are set after `contentInfo.update`, so they keep these guide values
        // whatever `update` writes.
        RemoteLogHub.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.LIVE_EPG.mValue;
        RemoteLogHub.getInstance().contentInfo.ReferrerModuleID = "No Module (EPG)";
        // The event is emitted only after every shared log field above is filled in.
        RemoteLogHub.getInstance().events.detailPageSelections.onNext(localDetailPageSelectionEvent);
    }



}
