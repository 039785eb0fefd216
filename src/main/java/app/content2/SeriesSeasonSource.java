/*
 * Loads a series' seasons and episodes from the search service. load() sends two faceted season
 * queries, one over a wider time slice and one for the latest episode, and merges their season
 * summaries into the sorted seasons list. loadEpisodesForSeason runs two paged episode searches
 * built by buildEpisodeQuery. One starts 604800 before now and collects recent items; the other
 * starts at now and keeps only items not yet available. The two results are paired as playable and
 * upcoming. An empty season number leaves out the season filter, which is how loadAllEpisodes asks
 * for every season.
 */
package app.content2;

import rx.Completable;
import rx.Single;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.datasources.ContentDataSource;
import com.symerex.client.connect.core.ondemand.SearchRequest;
import com.symerex.client.rest.data.Navigator;
import com.symerex.client.rest.data.NavigatorEntry;

import app.content.AppUtils;
import app.content.FilterManager;
import app.content.model.DataSourceBinding;
import app.content.util.ContentUtils;
import app.episodes.sort.NumericNameComparator;
import app.sections.impl.Section;
import app.subscribe.TimeUtil;
import app.track.model.StringUtils;

import d.a.a.a.b.tiles.SeasonSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.schedulers.Schedulers;

public class SeriesSeasonSource implements Section, SeasonSource
{
    public final String seriesId;
    /**
     * Filled by load() and read by getSeasons, getTitle and MergedSeasonSource; empty until a load
     * completes.
     */
    public List<SeasonSummary> seasons;

    public SeriesSeasonSource(String seriesId)
    {
        this.seriesId = seriesId;
        this.seasons = new ArrayList<>();
    }

    /**
     * Blocks the calling thread. It sets a page size of 100, then repeats the request until
     * hasMore() is false, appending every batch. Returns null when there is no binding or data
     * source.
     */
    public final List<ContentData> loadAllPages(DataSourceBinding binding)
    {
        if (binding == null || binding.dataSource == null)
        {
            return null;
        }

        binding.dataSource.setPageSize(100);

        List<ContentData> items = new ArrayList<>();
        do
        {
            items.addAll((List) binding.dataSource.request(binding.data).toList().toBlocking().first());
        } while (binding.dataSource.hasMore());

        return items;
    }

    @Override
    public List<SeasonSummary> getSeasons()
    {
        return seasons;
    }

    @Override
    public String getTitle()
    {
        // Returns null, not an empty string, when no seasons are loaded.
        if (StringUtils.isEmpty(seasons))
        {
            return null;
        }

        return seasons.get(0).name;
    }

    @Override
    public Single<SeriesEpisodes> loadAllEpisodes()
    {
        return loadEpisodesForSeason("");
    }

    @Override
    public Completable load()
    {
        // This check throws when load() is called, before any Completable exists, rather than on
        // subscription.
        if (StringUtils.isEmpty(seriesId))
        {
            throw new IllegalArgumentException("Do not load season data for empty Series Id");
        }

        // 1209600 is twice the 604800 time slice used by the other queries. Paging is set to (0,
        // 0), and only the navigators of the response are read.
        SearchRequest historyQuery = buildSeasonRequest(seriesId);
        historyQuery.setParam("timeslice", String.valueOf(1209600));
        historyQuery.setPaging(0, 0);
        Single<List<SeasonSummary>> historySummary = AppManager.coreManager.getSearchRepository().search(historyQuery).toSingle()
                .map(searchResponse -> {
                    ArrayList<SeasonSummary> result = new ArrayList<>();

                    if (StringUtils.hasItems(searchResponse.navigators))
                    {
                        Navigator n = searchResponse.navigators.get(0);
                        if (StringUtils.hasItems(n.entries))
                        {
                            for (NavigatorEntry ne: n.entries)
                            {
                                // Each history entry takes the navigator's total count rather than
                                // its own, and is marked false.
                                result.add(new SeasonSummary(ne.name, n.count, false));
                            }
                        }
                    }
                    return result;
                });

        if (StringUtils.isEmpty(seriesId))
        {
            throw new IllegalArgumentException("Do not load season data for empty Series Id");
        }

        SearchRequest latestEpisodesQuery = buildSeasonRequest(seriesId);
        latestEpisodesQuery.setParam("timeslice", String.valueOf(604800));
        // The descending sort by episode number, original air date and availability time puts the
        // newest episode first.
        latestEpisodesQuery.setParam("sort_by", "episode_number,original_air_date,availability_time");
        latestEpisodesQuery.setParam("sort_direction", "desc,desc,desc");
        latestEpisodesQuery.setPaging(0, 1); // request just the latest episode
        if (AppUtils.supportsTimezoneFilter())
        {
            latestEpisodesQuery.putParam("timezone", TimeUtil.timezoneOffset());
        }

        Single<List<SeasonSummary>> expectedEpisods = AppManager.coreManager.getSearchRepository().search(latestEpisodesQuery).toSingle()
                .map(searchResponse -> {
                    ArrayList<SeasonSummary> result = new ArrayList<>();

                    if (StringUtils.hasItems(searchResponse.navigators))
                    {
                        Navigator n = searchResponse.navigators.get(0);
                        if (StringUtils.hasItems(n.entries))
                        {
                            for (NavigatorEntry ne: n.entries)
                            {
                                // Entries from this query use their own count and are marked true.
                                result.add(new SeasonSummary(ne.name, ne.count, true));
                            }
                        }
                        else if (StringUtils.hasItems(searchResponse.hits))
                        {
                            // When there are no facet entries but there are hits, one unnamed
                            // season holds the hit count.
                            result.add(new SeasonSummary("", searchResponse.hits.size(), true));
                        }
                    }

                    return result;
                });

        // zip waits for both searches. Latest-episode summaries are added first, so a history
        // summary equal to one of them is skipped, and the list is then sorted with
        // NumericNameComparator.
        return Completable.fromSingle(
                Single.zip(historySummary, expectedEpisods, (searchHistory, searchUpcoming) -> {
                    seasons.addAll(searchUpcoming);
                    for (SeasonSummary ss : searchHistory)
                    {
                        if (!seasons.contains(ss))
                        {
                            seasons.add(ss);
                        }
                    }

                    Collections.sort(seasons, new NumericNameComparator());
                    return seasons;
                })
        );
    }

    public final Single<SeriesEpisodes> loadEpisodesForSeason(String seasonNumber)
    {
        Single<List<ContentData>> recentEpisodes = Single.defer(() -> {
            DataSourceBinding datasource = buildEpisodeQuery(seasonNumber);
            // Recent episodes start 604800 before now, floored to 5 minutes. This side subscribes
            // on the io scheduler because loadAllPages blocks.
            long startTime = TimeUtil.floorNowToMinutes(5) - 604800L;
            SearchRequest searchRequest = (SearchRequest) datasource.data;
            searchRequest.setParam("start_time", String.valueOf(startTime));
            searchRequest.setRefType(SearchRequest.RefType.VOD);
            searchRequest.setRefType(SearchRequest.RefType.PROGRAM);
            FilterManager.addTimezone(searchRequest);
            List<ContentData> items = loadAllPages(datasource);
            return Single.just(items);
        }).subscribeOn(Schedulers.io());

        Single<List<ContentData>> upcomingEpisodes = Single.defer(() -> {
            DataSourceBinding datasource = buildEpisodeQuery(seasonNumber);
            SearchRequest searchRequest = (SearchRequest) datasource.data;
            // Upcoming episodes start at now, floored to 5 minutes, and only those not available
            // now are kept. This side has no subscribeOn, so it runs on the subscribing thread.
            searchRequest.setParam("start_time", String.valueOf(TimeUtil.floorNowToMinutes(5)));
            searchRequest.setRefType(SearchRequest.RefType.PROGRAM);
            List<ContentData> items = loadAllPages(datasource);
            List<ContentData> upcoming = new ArrayList<>();
            for (ContentData cd : items)
            {
                if (!cd.isAvailableNow())
                {
                    upcoming.add(cd);
                }
            }
            return Single.just(upcoming);
        });

        // zip emits once both lists are ready and passes the recent list, then the upcoming list,
        // to SeriesEpisodes.
        return Single.zip(recentEpisodes, upcomingEpisodes, SeriesEpisodes::new);
    }

    public final DataSourceBinding buildEpisodeQuery(String seasonNumber)
    {
        // Every episode query filters by series, play key and user regions, includes offers, and
        // sorts newest first. season_number is added only for a non-empty seasonNumber: "" queries
        // all seasons and "2" queries only season 2.
        ContentDataSource dataSource = ContentUtils.createDataSource(ContentDataSource.Type.EPISODE);
        SearchRequest searchQuery = new SearchRequest();
        searchQuery.setParam("series_id", seriesId);
        searchQuery.hasMore = true;
        searchQuery.includeOffers = true;
        searchQuery.setSort("episode_number,original_air_date,availability_time", "desc,desc,desc");
        searchQuery.setParam("timeslice", String.valueOf(604800));
        searchQuery.setParam("drm_rights", AppManager.getPlayKey());
        searchQuery.setRegion(AppUtils.getUserRegions2());

        if (StringUtils.isNotEmpty(seasonNumber))
        {
            searchQuery.putParam("season_number", seasonNumber);
        }

        return new DataSourceBinding(dataSource, searchQuery);
    }

    public final SearchRequest buildSeasonRequest(String seriesId)
    {
        // Builds a season_number facet query for the series from 604800 before now, floored to 5
        // minutes, scoped to the play key and the user regions. load() adds its own time slice and
        // paging.
        SearchRequest seasonRequest = new SearchRequest();
        seasonRequest.setRefType(SearchRequest.RefType.PROGRAM);
        seasonRequest.setRefType(SearchRequest.RefType.VOD);
        seasonRequest.setParam("series_id", seriesId);
        seasonRequest.setParam("facets", "season_number");
        seasonRequest.setParam("start_time", String.valueOf(TimeUtil.floorNowToMinutes(5) - 604800L));
        seasonRequest.setParam("drm_rights", AppManager.getPlayKey());
        seasonRequest.hasMore = true;
        seasonRequest.setRegion(AppUtils.getUserRegions2());

        return seasonRequest;
    }

    @Override
    public Single<SeriesEpisodes> loadEpisodes(String seasonNumber)
    {
        // Delegates to loadEpisodesForSeason, so an empty season number loads all seasons.
        return loadEpisodesForSeason(seasonNumber);
    }
}
