package app.episodes;

import c0.a0_2;
import c0.c;
import c0.c0_2;
import c0.e0.m;
import c0.p;
import c0.t_2;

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

/**
 * Drives one episode page. Each loaded part is handed to view as its own action, and errors go to
 * showLoadError.
 */
public class EpisodePresenter {
	public EpisodeView view;
	public SeasonLoader loader;

	/**
	 * Loads the page, the seasons with their episodes and the related content
	 * and shows each part on the main thread once it is loaded.
	 */
	public c0_2 loadPage() {
		SeasonLoader loader = this.loader;

		c pageLoadSequence;
		// A series page loads the series first and then derives pageLoader from its resume
		// episode, so pageLoader may stay null.
		if ("series".equals(loader.refType)) {
			loader.seriesLoader = new DalnoVikLoader(loader.seriesId, loader.sourceId);
			pageLoadSequence = loader.seriesLoader.load().b(() -> loader.buildPageLoader());
		} else if ("program".equals(loader.refType) || "vod".equals(loader.refType)
				|| "shared_ref".equals(loader.refType) || "recording".equals(loader.refType)) {
			MovieLoader.MovieLoaderBuilder pageBuilder = new MovieLoader.MovieLoaderBuilder(loader.seriesId, loader.refType, loader.refKey);
			pageBuilder.sourceId = loader.sourceId;

			final MovieLoader pageLoader = new MovieLoader(pageBuilder);
			loader.pageLoader = pageLoader;

			// The series load is deferred until the page has loaded, because it reads the series
			// id from the page content.
			pageLoadSequence = pageLoader.load().a(c.a((m<c>) () -> loader.loadSeries()));
		} else {
			// Any other ref type fails the page sequence, and that failure reaches the error
			// handler below.
			pageLoadSequence = c
					.b(new IllegalArgumentException("Unsupported ref type = " + loader.refType));
		}

		p<c0.e0.a> infoSequence = pageLoadSequence.b(Schedulers.io()).a(ScalarSynchronousObservable.create((c0.e0.a) () -> {
			// This is null when a series page has no resume episode, so the series info is shown
			// instead.
			if (this.loader.pageLoader != null) {
				RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Showing Episode Info");
				view.showPage(this.loader.pageLoader);
			} else {
				RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Showing series info");
				view.showSeries(this.loader.seriesLoader);
			}
		}));

		p<c0.e0.a> contentSequence;

		// Deferred so loader fields are read only on subscription. Seasons must load before the
		// initial episodes read the selected season title.
		contentSequence = p.a((m<p<SeriesEpisodes>>) () -> {
			SeasonLoader l = this.loader;
			return c.a((m<c>) () -> l.loadSeason()).a(t_2.a(() -> l.loadInitialEpisodes())).b();
		}).b(Schedulers.io()).h(v -> () -> {
			RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Show initial set of season & episodes.");
			view.showSeasonEpisodes(this.loader.seasonLoader, v);
			view.showEpisodes(v);
		});

		p<c0.e0.a> relatedSequence;
		// When recommendations are hidden nothing is emitted, so showRelated is never called.
		if (AppUtils.isRecommendationHidden()) {
			relatedSequence = EmptyObservableHolder.instance();
		} else {
			relatedSequence = p.a((m<p<List<ContentData>>>) () -> {
				SeasonLoader l = this.loader;
				// Reads seriesLoader.content, so this relies on the page sequence having set
				// seriesLoader.
				return l.pageCache.fetchRelated(l.seriesLoader.content).b();
			}).<c0.e0.a>h(list -> () -> {
				RemoteLogHub.getInstance().log("s", LogLevel.DEBUG, "Show related content.");
				view.showRelated(list);
			}).a(EmptyObservableHolder.instance());
		}

		// Combines the info, season and related actions and calls each one. Any error is logged
		// and shown as a load error.
		return p.a(infoSequence, p.a(Arrays.asList(contentSequence, relatedSequence)).b(UtilityFunctions.identity()))
				.a(c0.d0.b.a.a())
				.a(c0.e0.a::call,
						e -> {
							RemoteLogHub.getInstance().log("s", LogLevel.ERROR, "Failed to Load Page with exception:" + e);
							view.showLoadError(e);
						});

	}

	/**
	 * Needs pageLoader set, which a series page without a resume episode lacks.
	 */
	public void showSeriesContent() {
		view.showContent(this.loader.pageLoader.content);
	}

	public void showError(Throwable t) {
		view.showLoadError(t);
	}

	/**
	 * Failures are only logged, so the episodes shown before stay on screen.
	 */
	public void loadSeasonEpisodes(String season) {
		this.loader.loadEpisodes(season).b(Schedulers.io()).a(c0.d0.b.a.a()).a(new a0_2() {

			@Override
			public void onSuccess(Object value) {
				SeriesEpisodes episodes = (SeriesEpisodes) value;
				view.showEpisodes(episodes);
			}

			@Override
			public void onError(Throwable e) {
				RemoteLogHub.getInstance().log("s", LogLevel.ERROR, "Failed to Load Episodes for Season. error: " + e);
				e.printStackTrace();
			}
		});
	}

	/**
	 * Builds a new loader for the chosen content and does not store it in loader.
	 */
	public void loadContent(ContentData content) {
		MovieLoader.MovieLoaderBuilder builder = new MovieLoader.MovieLoaderBuilder(content);
		builder.sourceId = loader.sourceId;
		final MovieLoader movieLoader = new MovieLoader(builder);
		movieLoader.load()
				.b(Schedulers.io())
				.a(c0.d0.b.a.a()).a(() -> view.showPage(movieLoader), e -> {
					RemoteLogHub.getInstance().log("s", LogLevel.ERROR, "Failed to Load Page with exception:" + e);
					view.showLoadError(e);
				});
	}
}
