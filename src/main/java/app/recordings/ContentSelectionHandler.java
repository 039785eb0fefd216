/*
 * Callbacks that the inline row helper of a NetworkModuleFragment uses while inline content is
 * shown for a tile. It toggles the modules fragment's title as inline content shows and hides.
 * When content is bound it pushes a detail fragment and fills the shared analytics and remote log
 * records. All of its state is read from the owner fragment: the selected module, the row and item
 * positions and the network, which the owner's onItemClicked assigns.
 */
package app.recordings;

import android.os.Bundle;
import android.view.View;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.browse.DetailPageSelectionEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.NavigationInfo;

import app.animation.UiFlowNavigator;
import d.a.a.a.b.analytics.Analytics;
import app.analytics.RemoteLogHub;
import app.image.ChannelLogoLoader;
import d.a.a.a.b.tiles.TileSection;
import app.tv.mainmenu.BaseFragment;
import app.ui.inline.InlineView;

import androidx.leanback.widget.ListRow;

/**
 * Handles a content selection.
 */
public class ContentSelectionHandler extends ContentRow {
    /**
     * Fragment whose rows, title view, positions and navigator this handler reads; fixed at
     * construction.
     */
    public final NetworkModuleFragment owner;

    public ContentSelectionHandler(NetworkModuleFragment moduleFragment) {
        this.owner = moduleFragment;
    }

    @Override
    public androidx.leanback.app.RowsSupportFragment get() {
        // Inline content lives in the rows fragment of the owner's modules fragment.
        return owner.modulesFragment.getRowsSupportFragment();
    }

    @Override
    public void onShow(InlineView inf) {
        // The title stays hidden for as long as inline content is on screen.
        owner.modulesFragment.getTitleView().setVisibility(View.INVISIBLE);
    }

    @Override
    public void onHide(InlineView inf) {
        // The title returns only when the first row is selected; compare the owner's onStart,
        // which hides it past position 1.
        if (owner.modulesFragment.getSelectedPosition() == 0) {
            owner.modulesFragment.getTitleView().setVisibility(View.VISIBLE);
        }
        // Reapplies item-wise focus scrolling when the first module is full bleed.
        owner.updateFullBleedFocus();
    }

    @Override
    public void bindContent(ContentData data) {
        Bundle args = new Bundle();

        // add the network logo, if one is found
        String networkUrl = ChannelLogoLoader.findLogoUrl(data, owner.network);
        // With no logo found, the "network" key is simply absent from the arguments.
        if (networkUrl != null) {
            args.putString("network", networkUrl);
        }

        // push a new fragment for the selected content
        UiFlowNavigator navigator = (UiFlowNavigator) owner.uiFragmentInterface;
        BaseFragment fragment = navigator.createFragment(data, args);
        // A null fragment from the navigator means nothing is pushed, but analytics below still
        // run.
        if (fragment != null) {
            navigator.pushUIFragment(fragment, true);
        }

        // create events
        TileSection module = owner.selectedModule;
        // Analytics need a module. The owner's onItemClicked resets selectedModule to null and
        // sets it only for a row index below modules.size().
        if (module != null) {
            int tileIndex = owner.rowPosition;
            int itemPosition = owner.itemPosition;

            // tile selection
            String program = data.contentType == ContentData.ContentType.MOVIE ? "movies" : "tv";
            String payload = data.title;
            String moduleName = module.sectionId;
            String templateId = module.templateId;
            // The section id serves as both module name and data list id.
            String dataListId = module.sectionId;
            // The row index goes out as xPos and the item index as yPos. For example, the third
            // tile of row 1 gives xPos "1" and yPos "2".
            String xPos = String.valueOf(tileIndex);
            String yPos = String.valueOf(itemPosition);
            Analytics.initAnalyticsEventDetailed("", "", null, "", "", data, payload, moduleName, templateId, dataListId, xPos, yPos);
            Analytics.analyticsEvent.setDimension(105, program);

            // navigation & content & referrer info
            RemoteLogHub.getInstance().navigationInfo.resetNavigationInfo();
            RemoteLogHub.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(data);
            RemoteLogHub.getInstance().navigationInfo.TileName = data.title;
            RemoteLogHub.getInstance().navigationInfo.TemplateID = module.templateId;
            RemoteLogHub.getInstance().navigationInfo.DatalistID = module.sectionId;
            RemoteLogHub.getInstance().navigationInfo.ItemPosition = String.valueOf(itemPosition);
            Analytics.trackContentTile(data);
            RemoteLogHub.getInstance().contentInfo.fillTileSelectedContentInfo(data);
            Analytics.trackDetailPageSelected();
            ContentInfo contentInfo = RemoteLogHub.getInstance().contentInfo;
            ContentInfo.ReferrerCategoryType type = ContentInfo.ReferrerCategoryType.FEATURE_PAGE;
            // The referrer is recorded as the feature page, with this module's id and its row
            // index as position.
            contentInfo.ReferrerCategory = type.mValue;
            contentInfo.ReferrerModuleID = module.sectionId;
            contentInfo.ReferrerModulePosition = String.valueOf(tileIndex);

            // detail page selection
            RemoteLogHub logHub = RemoteLogHub.getInstance();
            DetailPageSelectionEvent event = new DetailPageSelectionEvent();
            // The detail page selection is posted on the hub's event bus for its subscribers.
            logHub.eventBus.events.onNext(event);
        }
    }

    @Override
    public void release() {
        // Only a ListRow at the owner's current row position has item info to rebind; other row
        // objects are skipped.
        if (owner.rowsAdapter.get(owner.rowPosition) instanceof ListRow) {
            ListRow row = (ListRow) owner.rowsAdapter.get(owner.rowPosition);
            owner.contentHelper.bindInfo(row);
        }
    }

}
