/*
 * Builds a series' seasons and episodes from the user's recordings. load() resets the state and,
 * when recordings exist, starts two streams: one fetches shared-ref details, the other fetches
 * program data for the recordings that carry a shared ref id. Every result is bucketed by season
 * number into seasonEpisodes and appended to the flat episodes list. Once both streams complete,
 * the flat list is sorted and loaded is set, after which loadEpisodes and loadAllEpisodes answer
 * from memory. Before that, loadAllEpisodes triggers a load, while loadEpisodes converts the
 * series recordings directly without storing anything.
 */
package app.content2;

import rx.Completable;
import rx.Observable;
import rx.Single;
import rx.functions.Action1;
import rx.functions.Func0;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.rest.data.sharedref.SharedRef;

import app.analytics.RemoteLogHub;
import app.content.util.ContentUtils;
import app.episodes.sort.EpisodeOrderComparator;
import app.episodes.sort.NumericNameComparator;
import app.sections.impl.Section;
import app.track.model.StringUtils;
import app.util.TextBuilders;

import d.a.a.a.b.tiles.SeasonSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.internal.operators.EmptyObservableHolder;

public class RecordingSeasonSource implements Section , SeasonSource
{
    public RecordingManager recordingManager;
    public RecordingUtils recordingUtils;

    /**
     * Maps a season number to its episodes. Keys are added only through ensureSeason, so an empty
     * season number never becomes a key.
     */
    public Map<String, List<ContentData>> seasonEpisodes;
    /**
     * Flat list of every loaded episode, including those without a season; sorted when load
     * completes.
     */
    public List<ContentData> episodes;
    /**
     * Set only when both fetch streams complete. The early return for a series without recordings
     * leaves it unchanged.
     */
    public boolean loaded = false;
    public String seriesId;

    public RecordingSeasonSource(String seriesId, RecordingManager recordingManager, RecordingUtils recordingUtils)
    {
        this.seriesId = seriesId;
        this.recordingManager = recordingManager;
        this.recordingUtils = recordingUtils;
        seasonEpisodes = new HashMap<>();
        episodes = new ArrayList<>();
    }

    @Override
    public Single<SeriesEpisodes> loadAllEpisodes()
    {
        // fromCallable copies episodes at subscription time, so when chained after load() the copy
        // sees the freshly loaded list.
        Single<List<ContentData>> episodesSingle = Single.fromCallable(() -> new ArrayList<>(episodes));
        // The loaded flag is checked when this method is called, not when the result is
        // subscribed.
        if (!loaded)
        {
            episodesSingle = load().andThen(episodesSingle);
        }

        return episodesSingle.map(SeriesEpisodes::new);
    }

    @Override
    public Completable load()
    {
        // defer postpones the reset and the recording lookup until subscription, so each
        // subscription starts from fresh collections and the current recordings.
        return Completable.defer((Func0<Completable>) () -> {

            episodes = new ArrayList<>();
            seasonEpisodes = new HashMap<>();

            List<Recording> currentRecordings = recordingUtils.getAvailableRecordingsForSeries(seriesId);

            // With no recordings, this completes at once, leaving the collections empty and loaded
            // as it was.
            if (StringUtils.isEmpty(currentRecordings))
            {
                return Completable.complete();
            }

            RemoteLogHub.getInstance().log("t1", EventConstants.LogLevel.DEBUG,
                    TextBuilders.newBuilderOf("Recordings found: ").append(currentRecordings.size()).toString(), new Object[0]);

            Completable sharedContentLoading = Completable.defer((Func0<Completable>) () -> {
                ArrayList<Recording> sharedRecordings = new ArrayList<>(currentRecordings);
                Observable<ContentData> dataObs;
                if (StringUtils.isEmpty(sharedRecordings))
                {
                    dataObs = Observable.empty();
                }
                else
                {
                    ArrayList<String> sharedRefIds = new ArrayList<>();
                    // Collects the distinct non-empty shared ref ids in first-seen order. Example:
                    // recordings with ids A, B, A and an empty id give [A, B].
                    for (Recording r: sharedRecordings)
                    {
                        if (StringUtils.isNotEmpty(r.shared_ref_id))
                        {
                            if (!sharedRefIds.contains(r.shared_ref_id))
                            {
                                sharedRefIds.add(r.shared_ref_id);
                            }
                        }
                    }

                    if (StringUtils.isEmpty(sharedRefIds))
                    {
                        dataObs = Observable.empty();
                    }
                    else
                    {
                        // The ids are passed to observeChunkedIds with 50. concatMap fetches each
                        // emitted chunk in turn, joined into one id string. flatMap then turns
                        // every shared ref in each response into a content item.
                        dataObs = RecordingUtils.instance.observeChunkedIds(sharedRefIds, 50)
                                .concatMap((chunkedIds) -> {
                                    return ContentUtils.fetchSharedRefDetails(StringUtils.joinIds(chunkedIds));
                                })
                                .flatMap((response) -> {
                                    // convert the shared ref details to content data and return it as an
                                    // observable object
                                    List<ContentData> episodeContentData = new ArrayList<>();
                                    for (SharedRef ref: response.shared_refs)
                                    {
                                        episodeContentData.add(ContentUtils.sharedRefToContentData(ref));
                                    }
                                    return Observable.from(episodeContentData);
                                });
                    }
                }
                return Completable.fromObservable(dataObs.doOnNext((Action1<ContentData>) cd -> {
                    // Items are bucketed by their shared ref's season number. Items without one
                    // still reach the flat list below but belong to no season.
                    String sharedSeason = cd.sharedRefObject.season_number;
                    if (StringUtils.isNotEmpty(sharedSeason))
                    {
                        ensureSeason(sharedSeason);
                        seasonEpisodes.get(sharedSeason).add(cd);
                    }
                }).toList().map(contentData -> {
                    // Every item from this stream, with or without a season, is appended to the
                    // flat list.
                    episodes.addAll(contentData);
                    return contentData;
                }));
            });

            // Program data is fetched only for recordings that carry a shared ref id, the same
            // recordings the shared-ref stream draws its ids from.
            Completable regularProgram = Completable.defer((Func0<Completable>) () -> {
                ArrayList<Recording> regularRecordings = new ArrayList<>(currentRecordings);
                ArrayList<Recording> copy = new ArrayList<>();
                for (Recording r: regularRecordings)
                {
                    if (StringUtils.isNotEmpty(r.shared_ref_id))
                    {
                        copy.add(r);
                    }
                }

                return Completable.fromObservable(recordingManager.fetchProgramsForRecordings(copy, false)
                        .doOnNext((Action1<ContentData>) contentData -> {
                            // Items are bucketed by the program's season number; items without one
                            // still join the flat list.
                            String seasonNumber = contentData.program.season_number;
                            if (StringUtils.isNotEmpty(seasonNumber))
                            {
                                ensureSeason(seasonNumber);
                                seasonEpisodes.get(seasonNumber).add(contentData);
                            }
                        }).toList()
                        .map(items -> {
                            episodes.addAll(items);
                            return items;
                        }));
            });

            // merge runs both streams together, and both write into the same map and list. The
            // sort, the loaded flag and the summary log happen only when both complete; an error
            // in either skips them.
            return Completable.merge(sharedContentLoading, regularProgram).doOnCompleted(() -> {
                Collections.sort(episodes, new EpisodeOrderComparator());
                loaded = true;
                RemoteLogHub.getInstance().log("t1", EventConstants.LogLevel.DEBUG, toString(), new Object[0]);
            });
        });
    }

    @Override
    public String toString()
    {
        // Lists the season keys in map order. Example: seasons 1 and 2 give "Seasons: S:1S:2" or
        // "Seasons: S:2S:1".
        StringBuilder sb = TextBuilders.newBuilderOf("Seasons: ");
        StringBuilder sb2 = new StringBuilder();
        for (String season: seasonEpisodes.keySet())
        {
            sb2.append("S:");
            sb2.append(season);
        }
        return sb.append(sb2.toString()).toString();
    }

    @Override
    public String getTitle()
    {
        // getSeasons builds a fresh list, so sorting it here leaves the stored state alone.
        // Returns the first name after sorting with NumericNameComparator, or an empty string when
        // no season has episodes.
        List<SeasonSummary> seasons = getSeasons();
        Collections.sort(seasons, new NumericNameComparator());
        if (StringUtils.hasItems(seasons))
        {
            return seasons.get(0).name;
        }
        return "";
    }

    /**
     * Returns a sorted copy of one season's episodes, or an empty list for an unknown season, so
     * callers can change the result without touching the buckets.
     */
    public final List<ContentData> getEpisodesForSeason(String seasonNumber)
    {
        List<ContentData> episodesForSeason = new ArrayList<>();
        if (StringUtils.isNotEmpty(seasonEpisodes.get(seasonNumber)))
        {
            episodesForSeason.addAll(seasonEpisodes.get(seasonNumber));
            Collections.sort(episodesForSeason, new EpisodeOrderComparator());
        }
        return episodesForSeason;
    }

    @Override
    public List<SeasonSummary> getSeasons()
    {
        // Produces one summary per season with at least one episode, carrying the episode count
        // and true. The order follows map iteration, not season number.
        List<SeasonSummary> list = new ArrayList<>();
        for (String season: seasonEpisodes.keySet())
        {
            List<ContentData> seasonData = getEpisodesForSeason(season);
            if (StringUtils.hasItems(seasonData))
            {
                list.add(new SeasonSummary(season, seasonData.size(), true));
            }
        }
        return list;
    }

    @Override
    public Single<SeriesEpisodes> loadEpisodes(String seasonNumber)
    {
        Single<List<ContentData>> datasource;
        // After load, answers come from the buckets. Before it, each call converts the series'
        // available recordings again and fills no state.
        if (loaded)
        {
            List<ContentData> episodesForSeason = getEpisodesForSeason(seasonNumber);
            datasource = Single.just(episodesForSeason);
        }
        else
        {
            datasource = Observable.defer((Func0<Observable<ContentData>>) () -> {
                List<Recording> recordings = new ArrayList<>();
                for (Recording r: recordingUtils.getRecordingsForSeries(seriesId))
                {
                    if (RecordingUtils.instance.isRecordingAvailable(r))
                    {
                        recordings.add(r);
                    }
                }

                // With no available recordings the result is an empty list. Otherwise, converted
                // items are kept only when the program's season number equals seasonNumber,
                // ignoring case.
                return StringUtils.isEmpty(recordings) ?
                        Observable.<ContentData>empty() :
                        recordingManager.toContentObservable(recordings);
            }).filter(data -> seasonNumber.equalsIgnoreCase(data.program.season_number))
                    .toList().toSingle();
        }

        return datasource.map(SeriesEpisodes::new);
    }

    /**
     * Creates an empty bucket only for a non-empty season that has none yet, so existing episodes
     * are never replaced.
     */
    public final void ensureSeason(String seasonNumber)
    {
        if (!StringUtils.isEmpty(seasonNumber) && !seasonEpisodes.containsKey(seasonNumber))
        {
            seasonEpisodes.put(seasonNumber, new ArrayList<>());
        }
    }
}
