/*
 * Holds the identifiers of one detail page, together with the loaders built from them, for
 * EpisodePresenter to chain. Each method stores its loader in a public field that later methods
 * read. loadSeries and loadSeason need pageLoader when the ref is not a series, and loadEpisodes
 * needs seasonLoader, so loadSeason must run before any episode load.
 */
package app.episodes;

import rx.Completable;
import rx.Single;

import com.symerex.client.connect.core.log.event.EventConstants.LogLevel;

import app.analytics.RemoteLogHub;
import app.content2.MergedSeasonSource;
import app.content2.MovieLoader;
import app.content2.RelatedContentFetcher;
import app.content2.SeasonSource;
import app.content2.SeriesEpisodes;
import app.content2.DalnoVikLoader;
import app.content2.SeriesSeasonSource;
import app.track.model.StringUtils;

public class SeasonLoader {

	public final RelatedContentFetcher pageCache;

	/**
	 * Selects MergedSeasonSource when true and SeriesSeasonSource when false.
	 */
	public boolean useNewLoader = true;
	public String seriesId;
	public String refType;
	public String refKey;
	public String sourceId;
	public SeasonSource seasonLoader;
	public MovieLoader pageLoader;
	public DalnoVikLoader seriesLoader;

	public SeasonLoader(String seriesId, String refType, String refKey, String sourceId) {
		this.pageCache = new RelatedContentFetcher();
		this.seriesId = seriesId;
		this.refType = refType;
		this.refKey = refKey;
		this.sourceId = sourceId;
	}

	public void buildPageLoader() {
		// Without a resume episode, pageLoader keeps its previous value, which is null on a first
		// load.
		if (seriesLoader.resumeEpisode != null) {
			MovieLoader.MovieLoaderBuilder builder = new MovieLoader.MovieLoaderBuilder(seriesLoader.resumeEpisode);
			builder.setConfigId(sourceId);
			pageLoader = new MovieLoader(builder);
		}
	}

	public Completable loadSeries() {
		// The page loader must already have loaded, since the series id comes from its content.
		seriesLoader = new DalnoVikLoader(pageLoader.content.seriesId, sourceId);
		return seriesLoader.load();
	}

	/**
	 * Loads the seasons of the series.
	 */
	public Completable loadSeason() {
		String seasonSeriesId;
		// For a series ref the stored id is already the series id. Any other type takes the id
		// from the loaded page content.
		if ("series".equalsIgnoreCase(refType)) {
			seasonSeriesId = seriesId;
		} else {
			seasonSeriesId = pageLoader.content.seriesId;
		}

		SeasonSource loader;
		if (useNewLoader) {
			loader = new MergedSeasonSource(seasonSeriesId);
		} else {
			loader = new SeriesSeasonSource(seasonSeriesId);
		}
		seasonLoader = loader;
		return loader.load();
	}

	/**
	 * Loads the episodes of the given season, or all episodes if no season
	 * is given.
	 * 
	 * @param season
	 */
	public Single<SeriesEpisodes> loadEpisodes(String season) {
		// A season that StringUtils.isEmpty accepts loads every episode instead of one season.
		if (StringUtils.isEmpty(season)) {
			return seasonLoader.loadAllEpisodes();
		} else {
			return seasonLoader.loadEpisodes(season);
		}
	}

	/**
	 * Loads the episodes of the season currently selected in the season
	 * source.
	 */
	public Single<SeriesEpisodes> loadInitialEpisodes() {
		// The season source's current title serves as the season name. An empty title falls
		// through to loading all episodes.
		String season = seasonLoader.getTitle();
		RemoteLogHub.getInstance().log("r", LogLevel.DEBUG, "Loading Initial set of episodes for season: " + season);
		return loadEpisodes(season);
	}
}
