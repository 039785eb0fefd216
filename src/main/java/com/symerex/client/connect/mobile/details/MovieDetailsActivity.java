/*
 * Shows a movie's details as rows in a recycler: a header row for the movie and, unless
 * recommendations are hidden, a row of related titles. loadData builds a MovieDetailLoader, loads
 * it off the main thread, then hands the movie and then the related list to the MovieLoader
 * presenter, whose listener is this activity. The LoadListener callbacks append rows to items,
 * which the adapter shares, and notify it. On mobile the backdrop image is picked when the movie
 * arrives, while on tablet restoreViews takes the image and progress views from the header row.
 */
package com.symerex.client.connect.mobile.details;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.rest.RestUtil;
import com.symerex.client.rest.data.ImageData;
import com.quadro.tv.platform.R;

import app.track.model.StringUtils;
import app.base.AppStrings;
import app.base.BaseActivity;
import app.content.AppUtils;
import app.content.ImageLoader;
import app.content.dictionary.Dictionary;
import app.deeplink2.ActivityLauncher;
import app.deeplink2.DeepLinkUrls;
import app.alert.SimpleAlert.SimpleAlertBuilder;
import app.error.code.ErrorCodeBuilder;
import app.content2.MovieDetailLoader;
import app.analytics.RemoteLogHub;
import d.a.a.a.b.tiles.ContentSection;
import d.a.a.a.b.tiles.TileSection;
import app.image.ChannelLogoLoader;
import app.ui.details2.BasePlaybackActivity;
import app.ui.details.info.LoadListener;
import app.ui.details.info.MovieInfoAdapter;
import app.ui.details.info.MovieLoader;
import app.ui.details.info.PageLoadSubscriber;
import app.playback.options.DialogHelper;
import app.module.child.DefaultModuleAdapter;
import app.module.child.ItemBinder;
import app.module.child.PresenterItem;
import app.home.module.binder.layout.PosterHorizontalModule;
import app.content.util.ContentUtils;
import app.alert.AlertBuilder;

import java.util.ArrayList;
import java.util.List;

import rx.schedulers.Schedulers;

/**
 * Activity class showing the details of a movie.
 */
public class MovieDetailsActivity extends BasePlaybackActivity implements LoadListener, ItemBinder {
    /**
     * Created once in onCreate with this activity as its listener; each loadData points its movie
     * at the new contentLoader.
     */
    public MovieLoader presenter;
    /**
     * Replaced on each loadData, so it always describes the latest load.
     */
    public MovieDetailLoader contentLoader;

    /**
     * Created over items in setupViews; rows are added to items and then announced with
     * notifyDataSetChanged, since the adapter reads that same list.
     */
    public DefaultModuleAdapter adapter;
    public List<PresenterItem> items;

    // Only read on tablet
    public MovieInfoAdapter headerHolder;

    @Override
    public void onMovieLoaded(MovieDetailLoader movie) {
        currentContent = movie.content;
        setLoading(false);

        // Only mobile fills detailImage here: a placeholder shows the channel logo, otherwise the
        // wallpaper is used, then, if the description is not empty, the content image at landscape
        // size, and otherwise the poster; with none of these the image visibility is not changed.
        if (AppManager.isMobile()) {
            // Channel logo, wallpaper or poster
            ContentData content = movie.content;
            if (content.isPlaceholder()) {
                ChannelLogoLoader.bindChannelLogo(content.getChannelId(), (SimpleDraweeView)this.detailImage);
            } else {
                ImageData image = ContentUtils.getImageFor("wallpaper", content);
                if (image != null) {
                    this.detailImage.setVisibility(View.VISIBLE);
                    ImageLoader loader = new ImageLoader(this.detailImage);
                    loader.setImageData(image);
                    loader.setSizeRes(R.integer.bg_wallpaper_width, R.integer.bg_wallpaper_height);
                    loader.load();
                } else if (StringUtils.isNotEmpty(content.description)) {
                    this.detailImage.setVisibility(View.VISIBLE);
                    ImageLoader loader = new ImageLoader(this.detailImage);
                    loader.setContent(content);
                    loader.setSizeRes(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
                    loader.load();
                } else {
                    image = ContentUtils.getImageFor("poster", content);
                    if (image != null) {
                        this.detailImage.setVisibility(View.VISIBLE);
                        ImageLoader loader = new ImageLoader(this.detailImage);
                        loader.setImageData(image);
                        loader.setSizeRes(R.integer.landscape_wallpaper_width, R.integer.landscape_wallpaper_height);
                        loader.load();
                    }
                }
            }
        }

        // headerHolder is replaced for each loaded movie, and restoreViews later reads the view
        // holder it is bound to.
        this.headerHolder = new MovieInfoAdapter(this.actionHandler);
        PresenterItem contentItem = new PresenterItem<>(movie, this.headerHolder);
        this.items.add(contentItem);
        this.adapter.notifyDataSetChanged();

        // Playback is started only after the header row has been added.
        postPlaybackStart();
    }

    @Override
    public void onRelatedLoaded(List<ContentData> data) {
        setLoading(false);
        // An empty or missing related list adds no row; otherwise the row is titled from the
        // dictionary, marked as having more, and tagged with the source title.
        if (StringUtils.hasItems(data)) {
            ContentSection section = new TileSection(
                    Dictionary.getInstance().getString(R.string.you_might_like_title), "", "", data, "");
            section.hasMore = true;
            section.sectionTitle = this.sourceTitle;

            PresenterItem sectionItem = new PresenterItem<>(section, new PosterHorizontalModule<>(false));
            this.items.add(sectionItem);
            this.adapter.notifyDataSetChanged();

            refreshRows();
        }
    }

    @Override
    public void onError(Throwable error) {
        // A diagnostic code becomes a "NET" error code shown as the alert title; without one the
        // title is empty, and dismissing the alert closes the screen.
        Integer diagnosticCode = RestUtil.diagnosticCode(error);
        String errorCode;
        if (diagnosticCode == null) {
            errorCode = "";
        } else {
            ErrorCodeBuilder codeBuilder = new ErrorCodeBuilder("NET");
            codeBuilder.httpStatus = diagnosticCode;
            codeBuilder.withError(error);
            errorCode = codeBuilder.build();
        }
        AlertBuilder alert = new SimpleAlertBuilder();
        alert.message = "Failed to load page with error: " + error;
        alert.title = errorCode;
        alert.dismissListener = dialog -> finish();
        alert.show(this);
    }

    @Override
    public void setupToolbar(String title) {
        // Uses initToolbar instead of the base setup, then hides the up arrow and sets a
        // transparent icon.
        super.initToolbar();
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setIcon(R.color.transparent);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setTitle(title);
        }
    }

    @Override
    public Object getScreenContent() {
        return this.currentContent;
    }

    @Override
    public void restoreViews() {
        // On tablet the image and progress bar come from the header's current view holder, with
        // the primary image preferred over the poster; if neither is visible, detailImage stays
        // null.
        if (AppManager.isTablet()) {
            // Use the header's primary or poster image if visible
            MovieInfoAdapter.MovieInfoViewHolder holder = this.headerHolder.currentHolder;
            this.detailImage = null;
            if (holder.primaryImage.getVisibility() == View.VISIBLE) {
                this.detailImage = holder.primaryImage;
            } else if (holder.posterImage.getVisibility() == View.VISIBLE) {
                this.detailImage = holder.posterImage;
            }

            this.progressBar = holder.progressBar;
        }

        showProgress(this.currentContent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setupViews();

        this.presenter = new MovieLoader();
        this.presenter.listener = this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            ActivityLauncher.startUriWithFlags(this,
                    DeepLinkUrls.pathWithOptionalParam(DeepLinkUrls.getStringById(AppStrings.path_movies), null),
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        return true;
    }

    @Override
    public void loadData() {
        // A screen that is visible and already has content keeps it instead of reloading.
        if (this.currentContent != null && this.visible) {
            return;
        }

        // Clear items
        if (!this.items.isEmpty()) {
            // Old rows are cleared and the adapter is notified through refreshUI, so a reload does
            // not stack a second header under the first.
            this.items.clear();
            this.refreshUI(null);
        }

        RemoteLogHub.getInstance().log(BaseActivity.TAG, EventConstants.LogLevel.DEBUG,
                "Initialize Movie page with refId={}, refType={}", new Object[]{this.refId, this.refType});

        MovieDetailLoader.MovieDetailBuilder builder =
                new MovieDetailLoader.MovieDetailBuilder(this.refId, this.refType, "", true);
        // Pass the section title
        builder.setConfigId(this.sourceTitle);

        // A new loader for each call, built from refId, refType and the section title passed as
        // the config id.
        this.contentLoader = new MovieDetailLoader(builder);

        // Load the page, then the recommendations unless they are hidden
        final MovieLoader loader = this.presenter;
        // The presenter gets the new loader before loading starts, so notifyLoaded reports this
        // load.
        loader.movie = this.contentLoader;
        // The movie loads on an io thread and notifyLoaded runs when it completes; only then are
        // the related titles fetched, unless recommendations are hidden. A related failure is
        // logged and turned into completion, so it does not fail the page, while a failure of the
        // main load reaches PageLoadSubscriber.
        this.contentLoader.load().subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .doOnCompleted(() -> {
                    loader.notifyLoaded();
                }).andThen(AppUtils.isRecommendationHidden() ? rx.Completable.complete()
                        : rx.Completable.fromSingle(rx.Single.defer((rx.functions.Func0<rx.Single<List<ContentData>>>) () -> loader.createFragment())
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnSuccess(related -> {
                            loader.notifyRelated(related);
                        }).doOnError((rx.functions.Action1<Throwable>) MovieLoader::logRelatedError)).onErrorComplete())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new PageLoadSubscriber(loader));
    }

    @Override
    public void refreshUI(String currentOffset) {
        if (this.currentContent != null) {
            // Playback progress is refreshed from the content's start time before the rows are
            // redrawn.
            this.updateProgress(this.currentContent.startTime.longValue());
        }

        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setupViews() {
        setContentView(R.layout.movie_details);
        super.setupViews();
        this.setupToolbar("");

        // A vertical, non-reversed list; items and adapter are created here, so setupViews must
        // run before any load adds rows.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.getApplicationContext(), 1, false));
        this.items = new ArrayList<>();
        this.adapter = new DefaultModuleAdapter(this.items, this);
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onAction(int action, Object data) {
        // Action 4 shows the info dialog for data, which it expects to be ContentData; action 5
        // restarts the current content; any other action is ignored.
        switch (action) {
            case 4: {
                DialogHelper.instance.showContentInfo(
                        this, (ContentData)data, this.findViewById(R.id.main_layout));
                break;
            }
            case 5: {
                resetContent();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public String getScreenName() {
        return "Movie Details";
    }
}
