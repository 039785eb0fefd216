/*
 * Drives the episode detail screen by chaining loads through a SeasonLoader and handing each
 * result to the EpisodeView on the Android main thread. loadPage first loads the page or series,
 * then the season list with its first episodes, then related content. Each loader stores its
 * result in a public SeasonLoader field (pageLoader, seriesLoader, seasonLoader), so each later
 * step reads what an earlier step stored and must run after it. The smaller methods reload one
 * season's episodes or switch the page to other content.
 */
package app.episodes;

import rx.SingleSubscriber;
import rx.Completable;
import rx.Subscription;
import rx.functions.Func0;
import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content2.MovieLoader;
import app.content2.SeriesEpisodes;
import app.content2.DalnoVikLoader;

import java.util.Arrays;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;
import rx.internal.util.UtilityFunctions;
import rx.schedulers.Schedulers;

public class EpisodePresenter {
	public EpisodeView view;
	public SeasonLoader loader;

	/**
	 * Loads the page, the seasons with their episodes and the related content
	 * and shows each part on the main thread once it is loaded.
	 */
	public Subscription loadPage() {
		SeasonLoader loader = this.loader;

		Completable pageLoadSequence;
		if ("series".equals(loader.refType)) {
			loader.seriesLoader = new DalnoVikLoader(loader.seriesId, loader.sourceId);
			// For a series ref the series loads first. buildPageLoader then creates a page loader
			// only when the series has a resume episode, so pageLoader can stay null.
			pageLoadSequence = loader.seriesLoader.load().doOnCompleted(() -> loader.buildPageLoader());
		} else if ("program".equals(loader.refType) || "vod".equals(loader.refType)
				|| "shared_ref".equals(loader.refType) || "recording".equals(loader.refType)) {
			MovieLoader.MovieLoaderBuilder pageBuilder = new MovieLoader.MovieLoaderBuilder(loader.seriesId, loader.refType, loader.refKey);
			pageBuilder.setConfigId(loader.sourceId);

			final MovieLoader pageLoader = new MovieLoader(pageBuilder);
			loader.pageLoader = pageLoader;

			// For single-content refs the page content loads first. defer holds back the call to
			// loadSeries until that load completes, because loadSeries reads
			// pageLoader.content.seriesId.
			pageLoadSequence = pageLoader.load().andThen(Completable.defer((Func0<Completable>) () -> loader.loadSeries()));
		} else {
			// Any other ref type, null included, fails at once, and the error reaches
			// showLoadError through the subscriber below.
			pageLoadSequence = Completable
					.error(new IllegalArgumentException("Unsupported ref type = " + loader.refType));
		}

		// Emits a single Action0 once the load completes. The action only runs later, on the main
		// thread, when the subscriber invokes it.
		Observable<rx.functions.Action0> infoSequence = pageLoadSequence.subscribeOn(Schedulers.io()).andThen(ScalarSynchronousObservable.create((rx.functions.Action0) () -> {
			// A page loader exists for non-series refs and for series with a resume episode.
			// Otherwise only the series info is shown.
			if (this.loader.pageLoader != null) {
				RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Showing Episode Info");
				view.showPage(this.loader.pageLoader);
			} else {
				RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Showing series info");
				view.showSeries(this.loader.seriesLoader);
			}
		}));

		Observable<rx.functions.Action0> contentSequence;

		// The nested defers keep loadSeason and loadInitialEpisodes from running at assembly time.
		// loadSeason may read pageLoader, and loadInitialEpisodes reads the seasonLoader that
		// loadSeason stores.
		contentSequence = Observable.defer((Func0<Observable<SeriesEpisodes>>) () -> {
			SeasonLoader l = this.loader;
			return Completable.defer((Func0<Completable>) () -> l.loadSeason()).andThen(Single.defer(() -> l.loadInitialEpisodes())).toObservable();
		}).subscribeOn(Schedulers.io()).map(v -> () -> {
			RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Show initial set of season & episodes.");
			view.showSeasonEpisodes(this.loader.seasonLoader, v);
			view.showEpisodes(v);
		});

		Observable<rx.functions.Action0> relatedSequence;
		// With recommendations hidden the related step completes without emitting.
		if (AppUtils.isRecommendationHidden()) {
			relatedSequence = EmptyObservableHolder.instance();
		} else {
			// Reads seriesLoader.series, which both load paths set. A failure here is swallowed,
			// so the page and episodes still show.
			relatedSequence = Observable.defer((Func0<Observable<List<ContentData>>>) () -> {
				SeasonLoader l = this.loader;
				return l.pageCache.fetchRelated(l.seriesLoader.series).toObservable();
			}).<rx.functions.Action0>map(list -> () -> {
				RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Show related content.");
				view.showRelated(list);
			}).onErrorResumeNext(EmptyObservableHolder.instance());
		}

		// concat subscribes to the content and related steps only after infoSequence completes, so
		// the loader fields are set before they are read. concatMapDelayError runs content, then
		// related, and holds a content error until related has run. Each Action0 is invoked on the
		// main thread, and the first error goes to showLoadError.
		return Observable.concat(infoSequence, Observable.from(Arrays.asList(contentSequence, relatedSequence)).concatMapDelayError(UtilityFunctions.identity()))
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(rx.functions.Action0::call,
						e -> {
							RemoteLogHub.getInstance().log("s", LogLevel.ERROR, "Failed to Load Page with exception:" + e);
							view.showLoadError(e);
						});

	}

	public void showSeriesContent() {
		view.showContent(this.loader.pageLoader.content);
	}

	public void showError(Throwable t) {
		view.showLoadError(t);
	}

	public void loadSeasonEpisodes(String season) {
		// Runs on the io scheduler and delivers to the main thread.
		this.loader.loadEpisodes(season).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber() {

			@Override
			public void onSuccess(Object value) {
				SeriesEpisodes episodes = (SeriesEpisodes) value;
				view.showEpisodes(episodes);
			}

			@Override
			public void onError(Throwable e) {
				// A failure is only logged and printed; the view is not told.
				RemoteLogHub.getInstance().log("s", LogLevel.ERROR, "Failed to Load Episodes for Season. error: " + e);
				e.printStackTrace();
			}
		});
	}

	public void loadContent(ContentData content) {
		// The new loader keeps the current source id but is not stored in the SeasonLoader.
		MovieLoader.MovieLoaderBuilder builder = new MovieLoader.MovieLoaderBuilder(content);
		builder.setConfigId(loader.sourceId);
		final MovieLoader movieLoader = new MovieLoader(builder);
		movieLoader.load()
				.subscribeOn(Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(() -> view.showPage(movieLoader), e -> {
					RemoteLogHub.getInstance().log("s", LogLevel.ERROR, "Failed to Load Page with exception:" + e);
					view.showLoadError(e);
				});
	}
}
