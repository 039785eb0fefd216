/*
 * Grid screen that lists the items of one tile section, opened from a See More tile with
 * moduleData set by the caller. The section id picks the data source: the two network sections
 * query the network data source with a category filter, and any other section builds a URL source
 * from its id and query. loadData2 creates that source once and falls back to the section's own
 * data only when no source results. Clicks route recorded series, networks and services to their
 * screens and everything else to the base class. Key actions go through a SeeAllPresenter
 * installed when the view is created.
 */
package app.recordings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.util.ImmutableMap;

import app.animation.StringIds;
import app.animation.UiFlowNavigator;
import app.browse.all.BrowseBaseFragment;
import app.browse.paging.BrowseHelper;
import app.content.dictionary.Dictionary;
import app.content.model.DataSourceBinding;
import app.content.util.ContentUtils;
import app.factory.FactoryHolder;
import app.input.keys.KeyNavigator;
import app.input.keys.RemoteNavigationHandler;
import app.search.sources.SectionSourceFactory;
import d.a.a.a.b.tiles.TileSection;
import app.track.model.StringUtils;
import app.tv.mainmenu.BaseFragment;

import java.util.List;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;

public class NetworkSeeAllFragment extends BrowseBaseFragment {
    /**
     * Must be set before loading; createContentSource throws IllegalStateException without it.
     */
    public TileSection moduleData;
    /**
     * Built lazily by loadData2 and reused on later loads.
     */
    public DataSourceBinding aggregator;

    @Override
    public String getScreenName() {
        // The two network sections get fixed names; any other section keeps "See more".
        String screenName = "See more";
        if (moduleData != null) {
            if ("networks_series".equals(moduleData.sectionId)) {
                screenName = "TV/All Networks";
            } else if ("networks_movies".equals(moduleData.sectionId)) {
                screenName = "Movies/All Networks";
            }
        } else {
            if (StringUtils.hasText(uiTag)) {
                if ("home".equals(uiTag)) {
                    return String.format("Home/Featured Row/%s", moduleData.tileListName);
                }
            }
        }

        return screenName;
    }

    @Override
    public String getScreenName2() {
        String screenName = null;
        if (moduleData != null) {
            // Fills the section's list name into the see_all_title string; null without a module.
            screenName = Dictionary.getInstance().formatString(StringIds.see_all_title, ImmutableMap.of("{SECTION_TITLE}", moduleData.tileListName));
        }
        return screenName;
    }

    @Override
    public DataSourceBinding createContentSource() {
        if (moduleData == null) {
            throw new IllegalStateException("No Aggregator Module Data available.");
        }
        if ("networks_series".equals(moduleData.sectionId)
                || "networks_movies".equals(moduleData.sectionId)) {
            ContentDataSource source = ContentUtils.createDataSource(ContentDataSource.Type.NETWORK);
            SearchRequest request = (SearchRequest) source.getRequestData();
            // Series ask for the tv, sports, news and music categories; movies ask for movies
            // alone.
            if ("networks_series".equals(moduleData.sectionId)) {
                request.setRefType(SearchRequest.RefType.VOD);
                request.setRefType(SearchRequest.RefType.PROGRAM);
                request.setParam("category", "tv,sports,news,music");
            } else if ("networks_movies".equals(moduleData.sectionId)) {
                request.setRefType(SearchRequest.RefType.VOD);
                request.setRefType(SearchRequest.RefType.PROGRAM);
                request.setParam("category", "movies");
            } else {
                request.setRefType(SearchRequest.RefType.VOD);
                request.setRefType(SearchRequest.RefType.PROGRAM);
            }
            aggregator = new DataSourceBinding(source, request);
        } else {
            // Every other section loads from its own id and source query.
            SectionSourceFactory factory = new SectionSourceFactory();
            aggregator = factory.createUrlSource(moduleData.sectionId, moduleData.sourceQuery);
        }
        return aggregator;
    }

    @Override
    public int getColumnCount() {
        int value = 0;
        if (moduleData != null) {
            // Columns come from the section template; the result is 0 without a module.
            value = BrowseHelper.getTileTypeForTemplate(moduleData.templateId);
        }
        return value;
    }

    @Override
    public void loadData2() {
        // The source is created once; later calls reuse it.
        if (aggregator == null) {
            aggregator = createContentSource();
        }
        if (aggregator != null) {
            super.loadData2();
        } else if (moduleData != null) {
            // Without a source, the data the section already holds fills the rows directly.
            populateRows((List) moduleData.data);
        }
    }

    /**
     * Key action handler that swallows the next action for the networks_series section and passes
     * it on otherwise; it reports the action as handled in both cases.
     */
    public class SeeAllPresenter extends RemoteNavigationHandler {

        private SeeAllPresenter() {
            super(NetworkSeeAllFragment.this.uiFragmentInterface, NetworkSeeAllFragment.this.controller);
        }

        @Override
        public boolean onNextAction() {
            // The match ignores case, so "NETWORKS_SERIES" also swallows the action.
            if (moduleData == null
                    || !"networks_series".equalsIgnoreCase(moduleData.sectionId)) {
                super.onNextAction();
            }
            return true;
        }
    }

    @Override
    public void onItemClicked(Presenter.ViewHolder presenterViewHolder, Object item, RowPresenter.ViewHolder rowViewHolder, Row row) {
        if (item instanceof ContentData) {
            ContentData pressedItem = (ContentData) item;
            // The pressed view is made unclickable before the click is routed.
            presenterViewHolder.view.setClickable(false);
            // A recorded series with a series id logs the selection and goes straight to its
            // detail screen; createFragment receives no extra arguments.
            if ("recently_recorded_series".equals(moduleData.sectionId)
                    && StringUtils.hasText(pressedItem.seriesId)) {
                reportDetailSelection(pressedItem);

                UiFlowNavigator navigator = (UiFlowNavigator) uiFragmentInterface;
                BaseFragment fragment = navigator.createFragment(pressedItem, null);
                navigator.pushUIFragment(fragment, true);
            } else if (ContentData.Type.NETWORK.equals(pressedItem.dataType)) {
                showNetworkFragment(pressedItem);
            } else if (ContentData.Type.SERVICE.equals(pressedItem.dataType)) {
                showServiceFragment(pressedItem.getServiceData());
            } else {
                super.onItemClicked(presenterViewHolder, item, rowViewHolder, row);
            }
        }
    }

    @Override
    public ContentInfo.ReferrerCategoryType getReferrerCategory() {
        // Details opened here report the feature page as referrer, as ContentSelectionHandler
        // does.
        return ContentInfo.ReferrerCategoryType.FEATURE_PAGE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KeyNavigator handler = FactoryHolder.INSTANCE.getProvider().create();
        // The navigator and its action handler are installed before the base class builds the
        // view.
        handler.setActionHandler(new SeeAllPresenter());
        keyEventHandler = handler;

        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
