package app.content2;

import c0.t_2;

import app.sections.impl.Section;

import d.a.a.a.b.tiles.SeasonSummary;

import java.util.List;

/**
 * Common contract for the series, recording and merged season sources.
 */
public interface SeasonSource extends Section
{
    t_2<SeriesEpisodes> loadEpisodes(String seasonNumber);

    List<SeasonSummary> getSeasons();

    String getTitle();

    t_2<SeriesEpisodes> loadAllEpisodes();
}
