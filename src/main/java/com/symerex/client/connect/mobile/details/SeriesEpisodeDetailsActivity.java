/*
 * Shows a series or episode detail page as one vertical RecyclerView whose rows are PresenterItem
 * entries in the shared items list, drawn through DefaultModuleAdapter. onCreate builds the list
 * and adapter first and only then creates the EpisodePresenter and points it back at this
 * activity, so its callbacks (showSeries, showPage, showSeasonEpisodes, showEpisodes, showRelated,
 * showLoadError) find the list ready. startLoading builds a SeasonLoader from refId and refType
 * and then either runs one MovieLoader off the main thread or hands the whole page load to the
 * presenter. Row 0 holds the header, a season selector may sit at row 1, episodes start at row 2
 * and related content is appended last. Row presenters report user actions back through onAction,
 * which routes them to the presenter or to the activity.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import rx.Subscription;

import com.facebook.imagepipeline.request.Postprocessor;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.ImageData;
import com.quadro.tv.platform.R;

import app.track.model.StringUtils;
import app.base.AppStrings;
import app.error.ErrorAlert;
import d.a.a.a.b.tiles.ContentSection;
import d.a.a.a.b.tiles.TileSection;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.di.AppComponent;
import app.episodes.EpisodePresenter;
import app.episodes.EpisodeView;
import app.episodes.SeasonLoader;
import app.error.code.ErrorCodeBuilder;
import app.content2.MovieLoader;
import app.content2.SeasonSource;
import app.content2.SeriesEpisodes;
import app.content2.DalnoVikLoader;
import app.analytics.RemoteLogHub;
import app.content.EdgeFadePostprocessor;
import app.content.ImageLoader;
import app.content.dictionary.Dictionary;
import app.ui.details2.BasePlaybackActivity;
import app.ui.detail.content.EpisodeInfoPresenter;
import app.ui.detail.content.EpisodeListItemPresenter;
import app.ui.detail.content.SeasonSelectorPresenter;
import app.ui.detail.content.SeriesInfoPresenter;
import app.playback.options.DialogHelper;
import app.module.child.DefaultModuleAdapter;
import app.module.child.ItemBinder;
import app.module.child.PresenterItem;
import app.home.module.binder.layout.PosterHorizontalModule;
import app.ui.rowlist.HorizontalListPresenter;
import app.ui.rowlist.TextSectionPresenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Activity for displaying the series and episode details for mobile.
 *
 */
public class SeriesEpisodeDetailsActivity extends BasePlaybackActivity implements EpisodeView,
        ItemBinder
{
    /**
     * Used as the tag for every RemoteLogHub call in this class.
     */
    public static final String TAG = SeriesEpisodeDetailsActivity.class.getSimpleName();

    /**
     * The episode header presenter currently shown in row 0. showSeries sets it to null, so the
     * next showPage builds a new header instead of rebinding the series header. On tablets
     * updateHeaderView reads its view holder.
     */
    public EpisodeInfoPresenter headerView;
    /**
     * Backing list shared with itemAdapter; each change to it is followed by a notify call for the
     * same positions so the adapter stays in step.
     */
    public List<PresenterItem> items;
    /**
     * Replaced on each full load in startLoading and handed to the presenter as its loader; its
     * seriesLoader is read by Up navigation and by action 1.
     */
    public SeasonLoader requestParams;
    public DefaultModuleAdapter itemAdapter;
    public EpisodePresenter presenter;
    public Dictionary stringProvider = ((AppComponent.RestClientComponent) AppManager.component)
        .getClientDictionary();
    /**
     * Holds the most recent load; onDestroy unsubscribes it so results are not delivered to a
     * destroyed activity.
     */
    public Subscription loadSubscription;
    /**
     * Shared by the wallpaper and content-image loads in loadBackground; the poster branch does
     * not apply it.
     */
    public Postprocessor postprocessor = new EdgeFadePostprocessor(0, 375);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the presenter exists, because presenter callbacks add rows to items and
        // notify itemAdapter.
        setupViews();

        presenter = new EpisodePresenter();
        // Presenter results come back to this activity through the EpisodeView methods.
        presenter.view = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Null when startLoading never started a load.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up on a series page, or before any content has arrived, goes to the shows list; Up on an
        // episode puts the series header back in row 0 through showSeries. Every item, Up or not,
        // returns true.
        if (id == android.R.id.home) {
            if (currentContent != null) {
                if ("series".equalsIgnoreCase(currentContent.refType)) {
                    openShowsDeepLink();
                } else {
                    showSeries(requestParams.seriesLoader);
                }
            } else {
                openShowsDeepLink();
            }
        }

        return true;
    }

    // Opens the shows page through a deep link so that a new Activity is created.
    public final void openShowsDeepLink() {
        // Builds the base URL, the shows path and the query "?isDeepLink=false";
        // FLAG_ACTIVITY_CLEAR_TOP makes Android clear activities above a matching one already in
        // the back stack.
        StringBuilder sb = new StringBuilder();
        sb.append(DeepLinkUrls.baseUrl());
        sb.append(DeepLinkUrls.appContext.getString(AppStrings.path_shows));
        sb.append("?");
        sb.append("isDeepLink=false");
        ActivityLauncher.startUriWithFlags(this, sb.toString(), Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title argument is ignored; this only makes the adapter redraw its rows when the
        // screen returns.
        refreshUI(null);
    }

    @Override
    public void startLoading() {

        // Loads when there is no content yet or the page is not in single-item mode, so a
        // single-item page that already has content is not reloaded.
        if (currentContent == null || !loadSingleItem) {
            // Stale rows are cleared first so the fixed positions used later (header at 0,
            // selector at 1, episodes from 2) start from an empty list.
            if (!items.isEmpty()) {
                items.clear();
                refreshUI(null);
            }

            RemoteLogHub.getInstance().log(TAG, EventConstants.LogLevel.DEBUG,
                "Initialize Series/Episode page with refId={}, refType={}",
                new Object[]{refId, refType});

            requestParams = new SeasonLoader(refId, refType, "", sourceTitle);
            final EpisodePresenter episodePresenter = presenter;

            // The presenter and this activity share the same SeasonLoader.
            episodePresenter.loader = requestParams;

            // Single-item mode builds one MovieLoader from the series id, refType and refKey with
            // sourceId as its config id, and stores it as pageLoader. The load runs on the I/O
            // scheduler and its result comes back on the main thread, because the presenter
            // callbacks touch views; completion calls showSeriesContent and an error calls
            // showError.
            if (loadSingleItem) {
                MovieLoader.MovieLoaderBuilder movieBuilder = new MovieLoader.MovieLoaderBuilder(requestParams
                    .seriesId, requestParams.refType, requestParams.refKey);
                movieBuilder.setConfigId(requestParams.sourceId);
                MovieLoader movieLoader = new MovieLoader(movieBuilder);
                requestParams.pageLoader = movieLoader;
                loadSubscription = movieLoader.load()
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(()->episodePresenter.showSeriesContent(),
                            throwable -> episodePresenter.showError(throwable));
            } else {
                // Otherwise the presenter runs the page load and returns its subscription.
                loadSubscription = episodePresenter.loadPage();
            }
        }
    }

    /**
     * Refresh the UI component
     */
    @Override
    public void refreshUI(String title) {
        // Guards calls made before setupViews has created the adapter.
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inflate the child view layout
     */
    @Override
    public void setupViews() {
        // The layout is set before super.setupViews, and recyclerView is used only after that
        // call.
        setContentView(R.layout.series_episode_details);

        super.setupViews();

        setToolbarTitle("");
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(),
            RecyclerView.VERTICAL, false));

        // This same list instance is passed to the adapter, so later edits to items change what
        // the adapter shows.
        items = new ArrayList<>();

        DefaultModuleAdapter adapter = new DefaultModuleAdapter<>(items, this);
        itemAdapter = adapter;
        recyclerView.setAdapter(itemAdapter);
    }

    @Override
    public void setToolbarTitle(String title) {
        // The toolbar is set up again on each call; the icon is made transparent and the Up arrow
        // is turned off before the title is set.
        super.setupToolbar();

        ActionBar toolbar = getSupportActionBar();
        if (toolbar != null) {
            toolbar.setIcon(R.color.transparent);
            toolbar.setDisplayHomeAsUpEnabled(false);

            toolbar.setTitle(title);
        }
    }

    @Override
    public Object getScreenContent() {
        return currentContent;
    }

    @Override
    public String getScreenName() {
        // Null until content has arrived.
        if (currentContent == null) {
            return null;
        }

        // Here "series" is matched case-sensitively, while onOptionsItemSelected ignores case.
        // Content that is not a series counts as a program when on air and as an episode
        // otherwise.
        if (currentContent.refType.equals("series")) {
            return "Series Details";
        } else if (currentContent.isOnAir()) {
            return "Program Details";
        } else {
            return "Episode Details";
        }
    }

    @Override
    public void updateHeaderView() {
        // On tablets the header's own views take over: detailImage becomes the primary image if
        // visible, else the poster if visible, else null, and progressBar becomes the header's
        // bar. showProgress then runs on every device.
        if (AppManager.isTablet() && headerView != null) {
            EpisodeInfoPresenter.EpisodeInfoViewHolder vh = headerView.viewHolder;
            detailImage = vh.primaryImage.getVisibility() == View.VISIBLE ? vh.
                primaryImage :  vh.posterImage.getVisibility() == View.VISIBLE ?
                vh.posterImage : null;
            progressBar = vh.progressBar;
        }
        showProgress(currentContent);
    }

    // Prefers the wallpaper image, then the content's own image, then the poster.
    public final void loadBackground(ContentData data) {
        // Only mobile shows a background. The first source found wins and returns: the wallpaper
        // at the wallpaper size, then the content imageUrl, then the poster, both at the landscape
        // size.
        if (!AppManager.isMobile()) {
            return;
        }

        ImageData wallpaper = app.content.util.ContentUtils.getImageFor("wallpaper", data);
        if (wallpaper != null) {
            detailImage.setVisibility(View.VISIBLE);
            ImageLoader loader = new ImageLoader(detailImage);
            loader.setImageData(wallpaper);
            loader.setSizeRes(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height);
            loader.postprocessor = postprocessor;
            loader.load();
            return;
        }

        if (StringUtils.hasText((CharSequence) data.imageUrl)) {
            detailImage.setVisibility(View.VISIBLE);
            ImageLoader loader = new ImageLoader(detailImage);
            loader.setContent(data);
            loader.setSizeRes(R.integer.landscape_wallpaper_width,
                R.integer.landscape_wallpaper_height);
            loader.postprocessor = postprocessor;
            loader.load();
            return;
        }

        // When no source matches, detailImage keeps whatever visibility it had.
        ImageData poster = app.content.util.ContentUtils.getImageFor("poster", data);
        if (poster != null) {
            detailImage.setVisibility(View.VISIBLE);
            ImageLoader loader = new ImageLoader(detailImage);
            loader.setImageData(poster);
            loader.setSizeRes(R.integer.landscape_wallpaper_width,
                R.integer.landscape_wallpaper_height);
            loader.load();
        }
    }

    @Override
    public void showSeries(DalnoVikLoader object) {
        // The background comes from the series itself; clearing headerView below makes a later
        // showPage build a fresh episode header.
        loadBackground(object.series);

        currentContent = object.series;
        logScreenView();

        // Show series info
        SeriesInfoPresenter infoPresenter = new SeriesInfoPresenter(actionHandler);
        PresenterItem seriesInfo = new PresenterItem(object, infoPresenter);
        headerView = null;
        setHeaderItem(seriesInfo);
    }

    @Override
    public void showContent(ContentData data) {
        currentContent = data;
        onContentUpdated();
    }

    public final void setHeaderItem(PresenterItem item) {
        // An empty list gets the header added with a full refresh. Otherwise row 0 is replaced and
        // reported as a removal plus an insertion, then the list scrolls to row 1 and
        // checkScrollPosition runs again 25 ms later, after the new header is in place.
        if (items.isEmpty()) {
            items.add(item);
            itemAdapter.notifyDataSetChanged();
        } else {
            items.set(0, item);
            itemAdapter.notifyItemRemoved(0);
            itemAdapter.notifyItemInserted(0);

            recyclerView.smoothScrollToPosition(1);

            // Re-check the scroll position once the header has been replaced.
            recyclerView.postDelayed(() -> {
                checkScrollPosition();
            }, 25);
        }
    }

    @Override
    public void showPage(MovieLoader object) {
        // Non-series pages stop the loading indicator here; on series pages showEpisodes or
        // showRelated stops it.
        if (!"series".equals(refType)) {
            showLoading(false);
        }

        currentContent = object.content;
        logScreenView();

        // Mobile always builds a new header row and reloads the background. Tablets that already
        // have an episode header only rebind it with the new loader and recheck the scroll
        // position.
        if (headerView == null || AppManager.isMobile()) {
            // Show episodes info
            headerView = new EpisodeInfoPresenter(actionHandler);
            PresenterItem episodeInfo = new PresenterItem(object, headerView);
            this.setHeaderItem(episodeInfo);
            loadBackground(currentContent);
        } else {
            headerView.bindContent(object);

            checkScrollPosition();
        }

        // Runs in both branches once the header shows the new content.
        onContentUpdated();
    }

    @Override
    public void showSeasonEpisodes(SeasonSource seasons, SeriesEpisodes seriesEpisodes) {
        // The selector is added only when there is at least one playable or upcoming episode, and
        // it goes to row 1, just under the header. With this activity as its listener, its choices
        // come back through onAction.
        if (seriesEpisodes != null
                && (StringUtils.isNotEmpty((Collection) seriesEpisodes.upcomingEpisodes)
                || StringUtils.isNotEmpty((Collection) seriesEpisodes.playableEpisodes))) {
            SeasonSelectorPresenter seasonPresenter = new SeasonSelectorPresenter(stringProvider);
            seasonPresenter.actionListener = this;
            PresenterItem seasonItem = new PresenterItem<>(seasons, seasonPresenter);
            items.add(1, seasonItem);
            itemAdapter.notifyItemInserted(1);
        }
    }

    @Override
    public void showEpisodes(SeriesEpisodes seriesEpisodes) {
        showLoading(false);

        // Row 0 is the header and row 1 the season selector, so episodes start at index 2.
        final int headerSize = 1;
        int index = headerSize + 1;

        // if there are episodes already, remove them
        if (StringUtils.isNotEmpty((Collection) items)) {
            // On mobile, rows from index 1 onward whose data is a MovieLoader (episode rows) or a
            // String (the upcoming title) are collected and removed. The header and the selector
            // (which holds a SeasonSource) stay.
            if (AppManager.isMobile()) {
                ArrayList<PresenterItem> items2Remove = new ArrayList<>();
                for (int i = index - 1; i < items.size(); i++) {
                    if (items.get(i).data instanceof MovieLoader ||
                            items.get(i).data instanceof String) {
                        items2Remove.add(items.get(i));
                    }
                }

                if (!items2Remove.isEmpty()) {
                    items.removeAll(items2Remove);
                    itemAdapter.notifyItemRangeRemoved(index, items2Remove.size());
                }
            } else {
                // On tablets, rows whose data is a ModuleItem (the horizontal episode groups) are
                // removed from the end down to index 2. Walking backward keeps the lower indices
                // valid after each removal, and rows 0 and 1 are never touched.
                for (int i = items.size(); i > 2; i--) {
                    if (items.get(i-1).data instanceof HorizontalListPresenter.ModuleItem) {
                        items.remove(i-1);
                        itemAdapter.notifyItemRemoved(i-1);
                    }
                }
            }
        }

        // The old episodes are already removed at this point, so picking a season with no episodes
        // leaves no episode rows.
        if (seriesEpisodes == null || (seriesEpisodes.playableEpisodes.isEmpty() &&
                seriesEpisodes.upcomingEpisodes.isEmpty())) {
            RemoteLogHub.getInstance().logDebug(TAG, "No episodes available.");
            return;
        }

        // Add series episode items
        if (AppManager.isMobile()) {
            ArrayList<PresenterItem> items2Add = new ArrayList<>();
            for (ContentData item : seriesEpisodes.playableEpisodes) {
                MovieLoader episode = new MovieLoader(item);
                EpisodeListItemPresenter itemPresenter = new EpisodeListItemPresenter();
                itemPresenter.actionListener = this;
                PresenterItem episodeItem = new PresenterItem(episode, itemPresenter);
                items2Add.add(episodeItem);
            }
            // Add upcoming episode title
            if (AppManager.isMobile()
                    && StringUtils.isNotEmpty((Collection) seriesEpisodes.upcomingEpisodes)) {
                PresenterItem title = new PresenterItem(stringProvider.getString(
                        R.string.upcoming_episodes_title), new TextSectionPresenter(Gravity.START));
                items2Add.add(title);
            }
            for (ContentData item : seriesEpisodes.upcomingEpisodes) {
                MovieLoader episode = new MovieLoader(item);
                EpisodeListItemPresenter itemPresenter = new EpisodeListItemPresenter();
                itemPresenter.actionListener = this;
                PresenterItem episodeItem = new PresenterItem(episode, itemPresenter);
                items2Add.add(episodeItem);
            }

            items.addAll(index, items2Add);
            itemAdapter.notifyItemRangeInserted(index, items2Add.size());
        } else {
            // Tablets get one horizontal row per group. Playable episodes go to index 2; upcoming
            // go to index 3 when playables exist, else to 2. insertEpisodeGroup skips an empty
            // group, so with no playables the upcoming row still lands at 2.
            insertEpisodeGroup(new ArrayList<>(seriesEpisodes.playableEpisodes), "", headerSize + 1);
            insertEpisodeGroup(new ArrayList<>(seriesEpisodes.upcomingEpisodes),
                stringProvider.getString(R.string.upcoming_episodes_title),
                StringUtils.isNotEmpty((Collection) seriesEpisodes.playableEpisodes)
                    ? headerSize + 2 : headerSize + 1);
        }
    }

    /**
     * Wraps each ContentData in a MovieLoader and adds the whole group as one horizontal row at
     * index, with one EpisodeListItemPresenter shared by all its items. An empty list adds
     * nothing.
     */
    public final void insertEpisodeGroup(List<ContentData> items, String title, int index) {
        if (StringUtils.isEmpty((Collection) items)) {
            return;
        }

        EpisodeListItemPresenter episodePresenter = new EpisodeListItemPresenter();
        episodePresenter.actionListener = this;

        List<Object> playables = new ArrayList<>();
        for (ContentData item : items) {
            playables.add(new MovieLoader(item));
        }

        HorizontalListPresenter.ModuleItem episodesItem = new HorizontalListPresenter.ModuleItem(
                playables, title, episodePresenter, this);
        PresenterItem episodesItems = new PresenterItem(
                episodesItem, new HorizontalListPresenter());
        this.items.add(index, episodesItems);

        itemAdapter.notifyItemRangeInserted(index, 1);
    }

    @Override
    public void showRelated(List<ContentData> related) {
        showLoading(false);

        // Null or empty results add nothing; otherwise one "you might like" TileSection is
        // appended as the last row, with hasMore set and the source title as its section title.
        if (StringUtils.isNotEmpty((Collection) related)) {
            ContentSection moreLikeThis = new TileSection(stringProvider.getString(
                    R.string.you_might_like_title), "", "", related, "");
            moreLikeThis.hasMore = true;
            moreLikeThis.sectionTitle = sourceTitle;
            PresenterItem moreLikeThisItem = new PresenterItem(moreLikeThis,
                new PosterHorizontalModule<>(false));
            this.items.add(moreLikeThisItem);
            itemAdapter.notifyItemInserted(this.items.size() - 1);
        }
    }

    @Override
    public void showLoadError(Throwable error) {
        // When RestUtil finds a diagnostic code, the title becomes a "NET" error code built from
        // that status and the error; otherwise the title is empty. Closing the alert finishes the
        // activity.
        Integer eStatus = RestUtil.diagnosticCode(error);
        String eCode = null;
        if (eStatus != null) {
            ErrorCodeBuilder ecb = new ErrorCodeBuilder("NET");
            ecb.httpStatus = eStatus;
            ecb.withError(error);
            eCode = ecb.build();
        } else {
            eCode = "";
        }
        ErrorAlert.Builder builder = new ErrorAlert.Builder(
                "Failed to load page with error: " + error)
                .setTitle(eCode);
        builder.setOkButton();
        builder.setContext(this);
        builder.dismissListener = dialog -> finish();
        builder.show(this);
    }

    @Override
    public void onAction(int action, Object payload) {
        // Code 1 puts the series header back, hiding the progress bar on mobile. Code 2 switches
        // the page to the given content. Code 3 loads a season's episodes, and a null id is
        // ignored. Code 4 opens an info dialog anchored to main_layout. Code 5 replaces the
        // current content and resets it. Any other code does nothing.
        switch (action) {
            case 1:
                if (AppManager.isMobile()) {
                    progressBar.setVisibility(View.GONE);
                }
                showSeries(requestParams.seriesLoader);
                break;
            case 2:

                // The player is released before refId, refType and the content change, so playback
                // of the old content ends first.
                releasePlayer();

                ContentData content = (ContentData) payload;
                refId = content.contentId;
                refType = content.refType;
                presenter.loadContent(content);
                break;
            case 3:
                String seasonId = (String) payload;
                if (seasonId != null) {
                    showLoading(true);
                    presenter.loadSeasonEpisodes(seasonId);
                }
                break;
            case 4:
                ContentData contentData = (ContentData) payload;
                DialogHelper.instance.showContentInfo(this, contentData,
                    findViewById(R.id.main_layout));
                break;
            case 5:
                currentContent = (ContentData) payload;
                resetContent();
                break;
        }
    }
}
