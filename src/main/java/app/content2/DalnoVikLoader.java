/*
 * Loads, in parallel, what a series entry needs: the series itself when only an id was given, an
 * episode to resume, whether any of the series' channels is in the user's offer, the latest
 * episode and the next upcoming one. load() merges five Completables, and each writes its result
 * into one public field as a side effect, so the fields only mean something once the returned
 * Completable completes. Every branch but the series fetch swallows its errors and leaves its
 * field unchanged. Equality, hash and list position are derived from those fields, so they change
 * as loading fills them in.
 */
package app.content2;

import app.analytics.RemoteLogHub;
import app.content.AppUtils;
import app.content.util.ContentUtils;
import app.offers.ContentOfferChecker;
import app.recording.series.SeriesChannelRepository;
import app.recordings.manage.SearchHitProgramMapper;
import app.recordings.manage.SearchHitUpcomingFilter;
import app.recordings.manage.SearchHitsMapper;
import app.subscribe.TimeUtil;
import app.track.model.CollectionUtils;
import app.ui.inline.ContentItem;

import rx.Completable;
import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.MobiRestConnector;
import com.symerex.client.rest.data.Recording;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import rx.internal.operators.EmptyObservableHolder;
import rx.internal.util.ScalarSynchronousObservable;
import rx.schedulers.Schedulers;

public class DalnoVikLoader extends SeriesSource implements ContentItem {

	public SeriesChannelRepository contentSource;
	/**
	 * Set by load() to true only when at least one series channel passes the purchase-availability
	 * check; it stays false when the channel fetch fails.
	 */
	public boolean channelsAvailable;
	public String label;
	/**
	 * The three episode fields start null and are filled by load(); a branch that fails or finds
	 * nothing leaves its field null.
	 */
	public ContentData latestEpisode;
	public ContentData resumeEpisode;
	public ContentData upcomingEpisode;
	
	/**
	 * Takes an already loaded series, so load() skips the series fetch; the superclass constructor
	 * rejects anything whose dataType isn't SERIES.
	 */
	public DalnoVikLoader(ContentData series, String label) {
		super(series);
		this.channelsAvailable = false;
		this.label = label;
		this.contentSource =  new SeriesChannelRepository(AppManager.component);
	}

	/**
	 * Only the id is known here: series stays null until load() fetches it, and channelsAvailable
	 * keeps Java's default of false.
	 */
	public DalnoVikLoader(String seriesId, String label) {
		super(seriesId);
		this.contentSource = new SeriesChannelRepository(AppManager.component);
		this.label = label;
	}

	@Override
	public boolean isPlayable() {
		return false;
	}

	@Override
	public ContentData contentData() {
		return series;
	}

	@Override
	public boolean equals(Object other) {
		if (this == other)  {
			return true;
		}

		if (other == null || DalnoVikLoader.class != other.getClass()) {
			return false;
		}

		final DalnoVikLoader recordingItem = (DalnoVikLoader) other;
		return Objects.equals(series, recordingItem.series) &&
				   Objects.equals(upcomingEpisode, recordingItem.upcomingEpisode) &&
				   Objects.equals(latestEpisode, recordingItem.latestEpisode);
	}

	@Override
	public int hashCode() {
		return Objects.hash(series, upcomingEpisode, latestEpisode);
	}

	@Override
	public int position() {
		// The position is the hash, so it shifts once load() sets the latest or upcoming episode.
		return hashCode();
	}

	@Override
	public Completable load() {
		return Completable.merge(
			//Base Series from GuideRepository
			(series == null) ? Completable.fromSingle(fetchSeries(seriesId).subscribeOn(Schedulers.io())
				.doOnSuccess(it -> series = it)) :
				Completable.complete(),

		 	//Episode to Resume in case this series is partially Watched.
			Completable.fromSingle(getResumeEpisode().doOnSubscribe(() -> RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG, "Loading Episode to resume.", new Object[0]))
				.doOnSuccess(resume -> {
					// Only an EPISODE result is stored; any other content type leaves
					// resumeEpisode unchanged.
					if (ContentData.ContentType.EPISODE == resume.contentType) {
						resumeEpisode = resume;
					}
				})
				.subscribeOn(Schedulers.io()))
				.onErrorComplete()
				.doOnCompleted(() -> RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG, "Finished Loading Episode to resume: " + resumeEpisode, new Object[0])),

		 	//Check if channels from this series recording is present on the user offer so they can watch it.
			Completable.fromSingle(contentSource
				.fetchSeriesChannels(seriesId)
				.subscribeOn(Schedulers.io())
				.filter(channel -> ContentOfferChecker.isAvailableForPurchase(ContentUtils.channelToContentData(channel)))
				.toList()
				.toSingle()
				.doOnSuccess(channels -> {
					// One purchasable channel in the filtered list is enough to mark the series as
					// watchable.
					channelsAvailable = CollectionUtils.hasItems(channels);
					RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG, "Finished validating channels availability for series recording", new Object[0]);
				})
				.doOnError(it -> RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG, "Error while loading channels for series", new Object[0])))
				.onErrorComplete(),

			//Latest available episode
			Completable.fromSingle(getLatestEpisode()
				.subscribeOn(Schedulers.io())
				.doOnSubscribe(() -> RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG, "Loading latest available episode.", new Object[0]))
				.doOnSuccess(latest -> {
					latestEpisode = latest;
					RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG, "Finished Loading latest available episode.", new Object[0]);
				})
				.doOnError(it -> RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.ERROR, "Error while loading latest available episode", new Object[0])))
				.onErrorComplete(),

			//Upcoming episode for this series that is scheduled for recording
			Completable.fromObservable(
				Observable.merge(
						//Upcoming program scheduled for this series recording
						Observable.defer(
							(Func0) () -> {
								// Guide programs are looked up only when a series recording
								// exists; otherwise this stream is empty and the reduce below sees
								// only the individually scheduled recording, if there is one.
								if (RecordingUtils.instance.hasSeriesRecordings(seriesId)) {
									RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG,
										"Series Recording Set. Loading upcoming programs scheduled for recording.", new Object[0]);

									RecordingUtils recordingUtils = RecordingUtils.instance;
									String channelId = recordingUtils.getChannelIdsCsv(seriesId);
									Observable upcomingPrograms;

									// The check is made with a null channel; a false answer skips
									// the guide search entirely.
									if (!recordingUtils.isSeriesScheduledOnChannel(seriesId, null)) {
										upcomingPrograms = Observable.empty();
									} else {
										// Asks the guide for up to 10 programs of this series,
										// earliest first, in a two-week slice that starts at the
										// floored current time and is limited to the user's
										// regions.
										SearchRequest search = new SearchRequest();
										search.addParam("ref_types", "program");
										search.setSort("start_time", "asc");
										search.setLength(Integer.valueOf(10));
										search.putParam("series_id", seriesId);
										search.putParam("start_time", String.valueOf(TimeUtil.floorNowToMinutes(5)));
										// Two weeks, in seconds
										search.putParam("timeslice", String.valueOf(1209600));
										search.setRegion(AppUtils.getUserRegions2());

										// The channel filter is added only when the recording has
										// channel ids; otherwise programs on any channel match.
										if (CollectionUtils.hasText(channelId)) {
											search.putParam("channel_id", channelId);
										}

										// Search hits are flattened, filtered to upcoming hits and
										// mapped to program content before the start-time check.
										upcomingPrograms = AppManager.coreManager
											.getGuideApi()
											.searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, search.params)
											.subscribeOn(Schedulers.io())
											.flatMap(SearchHitsMapper.INSTANCE)
											.filter((Func1) SearchHitUpcomingFilter.INSTANCE)
											.map((Func1) SearchHitProgramMapper.INSTANCE)
											.asObservable();
									}

									// The search window starts at a floored time that can lie
									// before now, so programs that have already begun may come
									// back; this check skips them and keeps the first program
									// still to start.
									return upcomingPrograms.takeFirst((Func1<ContentData, Boolean>) data -> data.getStartTime() > TimeUtil.serverNowSeconds());
								}

								return Observable.empty();
							}
						),

						//Specific upcoming episode scheduled for this series recording
						Observable.defer(
							(Func0) () -> {
								// Recordings scheduled one by one for this series, checked whether
								// or not a series recording exists.
								List<Recording> scheduledRecordings = RecordingUtils.instance.getScheduledEpisodeRecordings(seriesId);

								if (CollectionUtils.isNotEmpty(scheduledRecordings)) {
									RemoteLogHub.getInstance().log("x1", EventConstants.LogLevel.DEBUG,
										"Series has Individually Scheduled Recordings. Finding first upcoming recording", new Object[0]);
									// Sorts the returned list in place by start_time ascending, so
									// index 0 is the earliest scheduled recording.
									Collections.sort(
										scheduledRecordings,
										(recording1, recording2) -> Long.compare(recording1.start_time, recording2.start_time)
									);

									ContentData firstScheduled = ContentUtils.recordingToContent(scheduledRecordings.get(0));
									return ScalarSynchronousObservable.create(firstScheduled);
								}

								return Observable.empty();
							}
						)
					)
					//Keep the earliest of both streams.
					.reduce(
					(Func2<ContentData, ContentData, ContentData>) (programsEstimation, specificsEstimation) -> {
						// Keeps the item with the earlier positive start time, and an item
						// starting at 0 or below loses. E.g. starts of 1000 and 900 yield the 900
						// item, and starts of 0 and 900 also yield the 900 one. With a single
						// emission, reduce passes it through without calling this.
						if (programsEstimation != null && programsEstimation.getStartTime() > 0L) {
							if (specificsEstimation != null && specificsEstimation.getStartTime() > 0L && programsEstimation.getStartTime() > specificsEstimation.getStartTime()) {
								return specificsEstimation;
							}

							return programsEstimation;
						}

						// Reached when the first item has no positive start time; the second is
						// returned without checking its own start.
						return specificsEstimation;
					}
				)
				.onErrorResumeNext(Observable.empty()) //Empty fallback
				//If none is scheduled, fall back to the earliest upcoming episode of the series.
				.switchIfEmpty(Observable.defer((Func0) () -> fetchEarliestUpcomingEpisode(seriesId)))
				.take(1)
				.map(
					upcoming -> { upcomingEpisode = (ContentData) upcoming; return upcoming; }
				)
			)
			.onErrorComplete()
			.subscribeOn(Schedulers.io())
		);
	}
}
