/*
 * Gathers the data behind one series: the series record, the episode to resume from watch history,
 * the latest available episode and the earliest upcoming one. Instance state is only the series id
 * and, when known, the series content, and the instance methods query by that id. Static helpers
 * take everything as arguments, and some are chained into the instance methods with flatMap.
 * Results come back as Rx Single or Observable, and empty or unmatched data is turned into errors
 * that callers may swallow.
 */
package app.content2;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.datasource.ContentIdList;
import app.di.AppComponent;
import d.a.a.a.b.epg.EpgConfig;
import app.episodes.sort.EpisodeOrderComparator;
import app.offers.ContentOfferChecker;
import app.paging.SearchRepository;
import d.a.a.recents.RecentsEntry;
import d.a.a.recents.RecentsRepository;
import app.subscribe.TimeUtil;
import app.track.model.CollectionUtils;
import app.util.TextBuilders;

import rx.Observable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.MobiRestConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public class SeriesSource {

	/**
	 * Orders newest first: each item's original air date is used, or expiresAt when that date is
	 * Long.MIN_VALUE, and B is compared against A. E.g. air dates 100 and 200 put the 200 item
	 * ahead.
	 */
	public static Comparator<ContentData> startTimeComparator = (item, itemB) -> {
		long getB = ContentUtils.originalAirDateOf(itemB);
		long get = ContentUtils.originalAirDateOf(item);
		return Long.compare(
			getB != Long.MIN_VALUE ? getB : itemB.expiresAt,
			get != Long.MIN_VALUE ? get : item.expiresAt
		);
	};

	/**
	 * Stays null when the instance is built from an id, until something assigns it.
	 */
	public ContentData series;
	public final String seriesId;

	/**
	 * Sorts the episodes newest first in place, which reorders the caller's list, then collects
	 * the watch-history entries that exist for them, latest creation_time first. The result is the
	 * episode matching the most recent entry, unless that episode was completed; then the nearest
	 * newer episode that isn't upcoming is chosen. E.g. with [E3, E2, E1] and E2 completed, E3 is
	 * returned, and if E3 is upcoming, E2 itself comes back.
	 */
	public static Single<ContentData> resolveResumeEpisode(SeriesEpisodes seriesEpisodes) {
		List<ContentData> playableEpisodes = seriesEpisodes.playableEpisodes;
		Collections.sort(playableEpisodes, startTimeComparator);

		RecentsRepository recents = AppManager.coreManager.getRecentsRepository();
		List<RecentsEntry> recentsEntries = new ArrayList<>();

		for (ContentData ep : playableEpisodes) {
			RecentsEntry recentsEntry = recents.getRecent(ep.contentId);

			if (recentsEntry != null) {
				recentsEntries.add(recentsEntry);
			}
		}

		Collections.sort(
			recentsEntries,
			(recentEntry1, recentEntry2) ->
				recentEntry2.item.creation_time.compareTo(recentEntry1.item.creation_time)
		);

		return Single.just(recentsEntries).map(
			recentsEntries2 -> {
				// Entries exist only for playable episodes, so a non-empty history list means
				// playableEpisodes is non-empty and the get(0) calls below find an element.
				if (!CollectionUtils.hasItems(recentsEntries2)) {
					throw new IllegalStateException("Unable to match recent history with episodes.");
				}

				for (ContentData playableEpisode : playableEpisodes) {
					if (playableEpisode.contentId.equals(recentsEntries2.get(0).item.ref_id)) {
						if (recentsEntries2.get(0).item.completed) {
							// With newest-first order, index - 1 is the next newer episode; the
							// loop walks toward index 0 to the first non-upcoming one, and if it
							// finds none, previous keeps index - 1.
							int previous = playableEpisodes.indexOf(playableEpisode) - 1;

							for (int i = previous; i >= 0; i--) {
								if (!playableEpisodes.get(i).isUpcoming()) {
									previous = i;
									break;
								}
							}

							// Only reached when the completed episode sits at index 0, i.e. it is
							// already the newest; the mapped value is then null.
							if (previous == -1) {
								return null;
							}

							int position = Math.max(previous, 0);
							// If the chosen newer episode is upcoming, execution falls through and
							// returns the completed episode itself.
							if (!playableEpisodes.get(position).isUpcoming()) {
								return playableEpisodes.get(Math.max(previous, 0));
							}
						}

						return playableEpisode;
					}
				}

				// No episode matched the latest history entry's ref_id, so the newest episode is
				// the default.
				return playableEpisodes.get(0);
			}
		);
	}

	/**
	 * Uses the guide repository taken from the app component.
	 */
	public static Single<ContentData> fetchSeries(String seriesId) {
		return SeriesSource.fetchSeriesFrom(
			seriesId,
			((AppComponent.RestClientComponent) AppManager.component).getGuideRepository()
		);
	}

	/**
	 * Loads the episodes of every season, resolves the one to resume, then expands a shared_ref
	 * result into its details.
	 */
	public Single<ContentData> getResumeEpisode() {
		return new MergedSeasonSource(seriesId)
			.loadAllEpisodes()
			.flatMap(SeriesSource::resolveResumeEpisode)
			.flatMap(SeriesSource::fetchSharedRefSeries);
	}

	/**
	 * Tries the repository's series lookup first. An empty result falls back to the vidless series
	 * details call, or errors when the id is empty. The first content item is taken as the series,
	 * an empty list after the fallback errors, and toSingle errors unless exactly one result
	 * arrives.
	 */
	public static Single<ContentData> fetchSeriesFrom(String seriesId, SearchRepository repository) {
		return repository.fetchSeriesById(seriesId)
			.flatMap(
				it -> {
					if (CollectionUtils.isEmpty(it.contents)) {
						return CollectionUtils.isEmptyText(seriesId)
							? Observable.error(new Throwable("Series ID is empty!"))
							: repository.guideApi.getSeriesDetailsVidless(seriesId).flatMap(SearchRepository::seriesToResult);
					}

					return ScalarSynchronousObservable.create(it);
				}
			)
			.map(item -> {
				if (!CollectionUtils.isNotEmpty(item.contents)) {
					throw new IllegalStateException(TextBuilders.concatTwo("No Series available for series id: ", seriesId));
				}

				return item.contents.get(0);
			})
			.toSingle();
	}

	/**
	 * Merges guide episodes of this series with the fetched series recordings. The guide window
	 * ends at the floored current time and reaches back EpgConfig's cacheDuration, which is
	 * subtracted from a seconds value, and guide errors are ignored. toList always yields one
	 * list, so an empty list means neither source had anything and becomes an error.
	 */
	public Single<ContentData> getLatestEpisode() {
		long timeNowInSeconds = TimeUtil.serverNowSeconds();
		long currentTime = TimeUtil.floorToMinutes(timeNowInSeconds, 5);
		long oldestEpisodeTime = EpgConfig.getInstance().cacheDuration;

		ContentDataSource<?> contentDataSource = ContentUtils.createDataSource(ContentDataSource.Type.EPISODE);
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.hasMore = false;
		searchRequest.setParam("series_id", seriesId);
		searchRequest.setParam("start_time", Long.toString(currentTime - oldestEpisodeTime));
		searchRequest.setParam("timeslice", Long.toString(oldestEpisodeTime));

		return Observable.merge(
			contentDataSource.request(searchRequest).onErrorResumeNext(it -> Observable.empty()),
			RecordingManager.instance
				.fetchRecordings(RecordingUtils.instance.getSeriesRecordings(seriesId), true)
				.subscribeOn(Schedulers.io())
		)
		.toList()
		.first()
		.toSingle()
		.map(it -> {
			if (CollectionUtils.isEmpty(it)) {
				throw new IllegalStateException("No episodes available for series: " + seriesId);
			}

			// After EpisodeOrderComparator ordering, the first episode the user's offer covers
			// wins; if none is covered, the first episode in that order is returned.
			Collections.sort(it, new EpisodeOrderComparator());
			for (ContentData fit : it) {
				if (ContentOfferChecker.isAvailableForPurchase(fit)) {
					return fit;
				}
			}

			return it.get(0);
		});
	}

	public SeriesSource(String seriesId) {
		this.seriesId = seriesId;
	}

	/**
	 * Accepts only SERIES content and takes the series id from its contentId.
	 */
	public SeriesSource(ContentData series) {
		if (ContentData.Type.SERIES != series.dataType) {
			throw new IllegalArgumentException("Must be initialized with a valid series!");
		}

		this.series = series;
		this.seriesId = series.contentId;
	}

	public static Single<ContentData> fetchSharedRefSeries(ContentData contentData) {
		// A shared_ref item that has no children yet is replaced by its details, fetched by id;
		// anything else, including a shared_ref with children, passes through unchanged.
		if ("shared_ref".equals(contentData.refType) && CollectionUtils.isEmpty(contentData.getChildren())) {
			ContentIdList contentIdList = new ContentIdList(contentData.contentId);

			return ContentUtils.createDataSource(ContentDataSource.Type.SHARED_REF_DETAILS)
				.request(contentIdList)
				.toSingle();
		}

		return Single.just(contentData);
	}

	public static Observable<ContentData> fetchEarliestUpcomingEpisode(String seriesId) {
		// Asks the guide for programs of this series in the user's regions, sorted by start time
		// ascending with no time window, and emits only the first that starts after the server's
		// current time; if none does, nothing is emitted.
		RemoteLogHub.getInstance().log("y1", EventConstants.LogLevel.DEBUG, "Fetching Earliest Upcoming Episode", new Object[0]);
		ContentDataSource<?> contentDataSource = ContentUtils.createDataSource(ContentDataSource.Type.EPISODE);
		SearchRequest searchRequest = new SearchRequest();
		searchRequest.setRefType(SearchRequest.RefType.PROGRAM);
		searchRequest.setSort("start_time", "asc");
		String cacheTime = MobiRestConnector.CACHE_TIME_DEFAULT;

		// The default cache time is applied only when it is defined, otherwise the request keeps
		// its own value.
		if (cacheTime != null) {
			searchRequest.cacheTime = cacheTime;
		}

		searchRequest.hasMore = false;
		searchRequest.setRegion(AppUtils.getUserRegions2());
		searchRequest.setParam("series_id", seriesId);

		return contentDataSource
			.request(searchRequest)
			.takeFirst(content -> content.getStartTime() > TimeUtil.serverNowSeconds());
	}
}
