/*
 * Combines a search-backed SeriesSeasonSource and a recording-backed RecordingSeasonSource for one
 * series into one season list and merged episode lists. load() runs both loads together and, once
 * both finish, rebuilds the season list with recording seasons first and series seasons second,
 * then sorts it by name. Episode loads zip one result from each side through mergeContent, which
 * removes duplicates and keeps only upcoming items that are not already playable. getSeasons and
 * getTitle read the list that load builds, so both are empty until a load has completed.
 */
package app.content2;

import rx.Completable;
import rx.Single;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingManager;
import com.symerex.client.connect.core.recording.RecordingUtils;

import app.episodes.sort.EpisodeOrderComparator;
import app.episodes.sort.NumericNameComparator;
import app.sections.impl.Section;
import app.track.model.StringUtils;

import d.a.a.a.b.tiles.SeasonSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class MergedSeasonSource implements Section , SeasonSource
{
    public SeriesSeasonSource seriesSource;
    public RecordingSeasonSource recordingSource;
    public List<SeasonSummary> seasons;

    public MergedSeasonSource(String seriesId)
    {
        seriesSource = new SeriesSeasonSource(seriesId);
        recordingSource = new RecordingSeasonSource(seriesId, RecordingManager.instance, RecordingUtils.instance);
        seasons = new ArrayList<>();
    }

    /**
     * Items from items1 come first in the combined list, so when both sides hold the same episode,
     * the first argument's copy is kept. An item is keyed by its shared ref id when it has one.
     * Otherwise it is keyed by its recording's program_id, or by its contentId when it has no
     * recording. Items with neither key are dropped. Example: two entries sharing ref id R keep
     * only the first, and two ref-less entries with program id P also collapse to one.
     */
    public final SeriesEpisodes mergeContent(SeriesEpisodes items1, SeriesEpisodes items2)
    {
        List<ContentData> combinedEpisodes = new ArrayList<>();
        combinedEpisodes.addAll(items1.playableEpisodes);
        combinedEpisodes.addAll(items2.playableEpisodes);

        List<ContentData> playableItems = new ArrayList<>();
        HashSet<String> refIds = new HashSet<>();
        HashSet<String> programIds = new HashSet<>();

        for (ContentData cd : combinedEpisodes)
        {
            String refId = cd.getSharedRefId();
            String programId = cd.recording != null ? cd.recording.program_id : cd.contentId;
            if (StringUtils.isNotEmpty(refId))
            {
                if (!refIds.contains(refId))
                {
                    refIds.add(refId);
                    playableItems.add(cd);
                }
            }
            else if (StringUtils.isNotEmpty(programId))
            {
                if (!programIds.contains(programId))
                {
                    programIds.add(programId);
                    playableItems.add(cd);
                }
            }
        }

        Collections.sort(playableItems, new EpisodeOrderComparator());

        List<ContentData> upcomingItems = new ArrayList<>();
        // Upcoming candidates come only from items1; the upcoming list of items2 is not read.
        List<ContentData> playableAndUpcomingItems = items1.upcomingEpisodes;

        HashSet<String> playableIds = new HashSet<>();
        HashSet<String> playableRefIds = new HashSet<>();

        // collect the ids of the playable items to leave them out of the upcoming list
        if (StringUtils.hasItems(playableItems))
        {
            for (ContentData cd : playableItems)
            {
                playableIds.add(cd.contentId);

                if (StringUtils.isNotEmpty(cd.getSharedRefId()))
                {
                    playableRefIds.add(cd.getSharedRefId());
                }
            }
        }

        for (ContentData upCd : playableAndUpcomingItems)
        {
            // An upcoming item is dropped when its contentId or its shared ref id matches a kept
            // playable item. Empty ref ids are never put into playableRefIds, so such items can
            // only match by contentId.
            if (!playableIds.contains(upCd.contentId) && !playableRefIds.contains(upCd.getSharedRefId()))
            {
                upcomingItems.add(upCd);
            }
        }

        Collections.sort(upcomingItems, new EpisodeOrderComparator());

        return new SeriesEpisodes(playableItems, upcomingItems);
    }

    @Override
    public List<SeasonSummary> getSeasons()
    {
        return seasons;
    }

    @Override
    public String getTitle()
    {
        // Relies on load() having sorted the seasons. Returns an empty string before any season is
        // known.
        return seasons.isEmpty() ? "" : seasons.get(0).name;
    }

    @Override
    public Single<SeriesEpisodes> loadAllEpisodes()
    {
        // The empty season number asks the series source for every season. Unlike loadEpisodes, an
        // error from either side fails the whole result.
        return Single.zip(seriesSource.loadEpisodesForSeason(""), recordingSource.loadAllEpisodes(), this::mergeContent);
    }

    @Override
    public Completable load()
    {
        return Completable.merge(
                seriesSource.load(),
                recordingSource.load()
        ).doOnCompleted(() -> {
            // The list is cleared first, so a repeated load rebuilds it instead of appending.
            // Recording seasons go in first, so a series season that compares equal to one of them
            // is skipped.
            seasons.clear();
            seasons.addAll(recordingSource.getSeasons());

            for (SeasonSummary ss: seriesSource.seasons)
            {
                if (!seasons.contains(ss))
                {
                    seasons.add(ss);
                }
            }

            Collections.sort(seasons, new NumericNameComparator());
        });
    }

    @Override
    public Single<SeriesEpisodes> loadEpisodes(String seasonNumber)
    {
        // Each side falls back to an empty SeriesEpisodes on error, so one failing source still
        // yields the other source's episodes.
        return Single.zip(
                seriesSource.loadEpisodesForSeason(seasonNumber).onErrorResumeNext(Single.just(new SeriesEpisodes(new ArrayList<>()))),
                recordingSource.loadEpisodes(seasonNumber).onErrorResumeNext(Single.just(new SeriesEpisodes(new ArrayList<>()))),
                this::mergeContent
        );
    }
}
