package app.content2;

import c0.c;
import c0.p;
import c0.t_2;
import c0.e0.b;
import c0.e0.m;
import c0.f0.d.h;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants$LogLevel;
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

/**
 * Season and episode data built from the user's recordings of one series. The loaded flag turns
 * true only when a load() run completes. Until then, loadEpisodes() queries recordings directly.
 */
public class RecordingSeasonSource implements Section , SeasonSource
{
    public RecordingManager recordingManager;
    public RecordingUtils recordingUtils;

    public Map<String, List<ContentData>> seasonEpisodes;
    public List<ContentData> episodes;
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
    public t_2<SeriesEpisodes> loadAllEpisodes()
    {
        // Copies the episodes list at the time this is evaluated, so callers never hold the list
        // that load() replaces.
        t_2<List<ContentData>> episodesSingle = t_2.b(() -> new ArrayList<>(episodes));
        if (!loaded)
        {
            episodesSingle = load().a(episodesSingle);
        }

        return episodesSingle.d(SeriesEpisodes::new);
    }

    @Override
    public c load()
    {
        return c.a((m<c>) () -> {

            // Fresh containers on every run mean a reload never appends to earlier results.
            episodes = new ArrayList<>();
            seasonEpisodes = new HashMap<>();

            List<Recording> currentRecordings = recordingUtils.getAvailableRecordingsForSeries(seriesId);

            // With no available recordings, the run ends here and the loaded flag is not set.
            if (StringUtils.isEmpty(currentRecordings))
            {
                return c.d();
            }

            RemoteLogHub.getInstance().log("t1", EventConstants$LogLevel.DEBUG,
                    TextBuilders.newBuilderOf("Recordings found: ").append(currentRecordings.size()).toString(), new Object[0]);

            c sharedContentLoading = c.a((m<c>) () -> {
                ArrayList<Recording> sharedRecordings = new ArrayList<>(currentRecordings);
                p<ContentData> dataObs;
                if (StringUtils.isEmpty(sharedRecordings))
                {
                    dataObs = (p) EmptyObservableHolder.g;
                }
                else
                {
                    // Collects the distinct, non-empty shared ref ids in first-seen order.
                    ArrayList<String> sharedRefIds = new ArrayList<>();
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
                        dataObs = (p) EmptyObservableHolder.g;
                    }
                    else
                    {
                        // 50 is the chunk size handed to observeChunkedIds. Each chunk is joined
                        // by joinIds into one fetchSharedRefDetails call.
                        dataObs = RecordingUtils.instance.observeChunkedIds(sharedRefIds, 50)
                                .b((chunkedIds) -> {
                                    return ContentUtils.fetchSharedRefDetails(StringUtils.joinIds(chunkedIds));
                                })
                                .e((response) -> {
                                    // convert the shared ref details to content data and return it as an
                                    // observable object
                                    List<ContentData> episodeContentData = new ArrayList<>();
                                    for (SharedRef ref: response.shared_refs)
                                    {
                                        episodeContentData.add(ContentUtils.sharedRefToContentData(ref));
                                    }
                                    return p.a(episodeContentData);
                                });
                    }
                }
                return c.b(dataObs.b((b<ContentData>) cd -> {
                    // Items are grouped by their shared ref's season_number. Items without one
                    // still reach episodes but belong to no season.
                    String sharedSeason = cd.sharedRefObject.season_number;
                    if (StringUtils.isNotEmpty(sharedSeason))
                    {
                        ensureSeason(sharedSeason);
                        seasonEpisodes.get(sharedSeason).add(cd);
                    }
                }).f().h(contentData -> {
                    episodes.addAll(contentData);
                    return contentData;
                }));
            });

            c regularProgram = c.a((m<c>) () -> {
                ArrayList<Recording> regularRecordings = new ArrayList<>(currentRecordings);
                ArrayList<Recording> copy = new ArrayList<>();
                for (Recording r: regularRecordings)
                {
                    if (StringUtils.isNotEmpty(r.shared_ref_id))
                    {
                        copy.add(r);
                    }
                }

                return c.b(recordingManager.fetchProgramsForRecordings(copy, false)
                        .b((b<ContentData>) contentData -> {
                            // Items are grouped by program season_number. Items without one are
                            // added only to episodes.
                            String seasonNumber = contentData.program.season_number;
                            if (StringUtils.isNotEmpty(seasonNumber))
                            {
                                ensureSeason(seasonNumber);
                                seasonEpisodes.get(seasonNumber).add(contentData);
                            }
                        }).f()
                        .h(items -> {
                            episodes.addAll(items);
                            return items;
                        }));
            });

            return c.b(sharedContentLoading, regularProgram).b(() -> {
                // Episodes are sorted once, after both loads finish. This is the only place the
                // loaded flag is set.
                Collections.sort(episodes, new EpisodeOrderComparator());
                loaded = true;
                RemoteLogHub.getInstance().log("t1", EventConstants$LogLevel.DEBUG, toString(), new Object[0]);
            });
        });
    }

    @Override
    public String toString()
    {
        // Lists the season keys in HashMap order. For example, seasons 1 and 2 give "S:1S:2" after
        // the prefix.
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
        List<SeasonSummary> seasons = getSeasons();
        // Sorts the freshly built list. The title is the first season by NumericNameComparator, or
        // "" when there are none.
        Collections.sort(seasons, new NumericNameComparator());
        if (StringUtils.hasItems(seasons))
        {
            return seasons.get(0).name;
        }
        return "";
    }

    public final List<ContentData> getEpisodesForSeason(String seasonNumber)
    {
        List<ContentData> episodesForSeason = new ArrayList<>();
        // An unknown season yields an empty list, never null. The result is a sorted copy, so the
        // stored list is left as it is.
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
        List<SeasonSummary> list = new ArrayList<>();
        for (String season: seasonEpisodes.keySet())
        {
            List<ContentData> seasonData = getEpisodesForSeason(season);
            if (StringUtils.hasItems(seasonData))
            {
                // Only seasons with at least one episode are listed, each counted by its number of
                // episodes.
                list.add(new SeasonSummary(season, seasonData.size(), true));
            }
        }
        return list;
    }

    @Override
    public t_2<SeriesEpisodes> loadEpisodes(String seasonNumber)
    {
        t_2<List<ContentData>> datasource;
        // Once loaded, results come from the grouped map. Before that, available recordings are
        // fetched and filtered by season.
        if (loaded)
        {
            List<ContentData> episodesForSeason = getEpisodesForSeason(seasonNumber);
            datasource = new h<>(episodesForSeason);
        }
        else
        {
            datasource = p.a((m<p<ContentData>>) () -> {
                List<Recording> recordings = new ArrayList<>();
                for (Recording r: recordingUtils.getRecordingsForSeries(seriesId))
                {
                    if (RecordingUtils.instance.isRecordingAvailable(r))
                    {
                        recordings.add(r);
                    }
                }

                return StringUtils.isEmpty(recordings) ?
                        (p) EmptyObservableHolder.g :
                        recordingManager.toContentObservable(recordings);
            }).d(data -> seasonNumber.equalsIgnoreCase(data.program.season_number))
                    .f().g();
        }

        return datasource.d(SeriesEpisodes::new);
    }

    public final void ensureSeason(String seasonNumber)
    {
        // Creates each season list once and never for an empty key. Callers check for a non-empty
        // season before calling get(), so the get() that follows finds a list.
        if (!StringUtils.isEmpty(seasonNumber) && !seasonEpisodes.containsKey(seasonNumber))
        {
            seasonEpisodes.put(seasonNumber, new ArrayList<>());
        }
    }
}
