/*
 * Contract shared by the series, recording and merged season sources: seasons, a title, and
 * per-season or all-season episode loads.
 */
package app.content2;

import rx.Single;

import app.sections.impl.Section;

import d.a.a.a.b.tiles.SeasonSummary;

import java.util.List;

public interface SeasonSource extends Section
{
    Single<SeriesEpisodes> loadEpisodes(String seasonNumber);

    List<SeasonSummary> getSeasons();

    String getTitle();

    Single<SeriesEpisodes> loadAllEpisodes();
}
