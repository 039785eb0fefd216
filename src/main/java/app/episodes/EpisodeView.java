/*
 * Callbacks through which EpisodePresenter hands loaded page, series, season, episode, related and
 * error data to the screen. Its loading paths deliver them on the Android main thread.
 */
package app.episodes;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content2.MovieLoader;
import app.content2.SeasonSource;
import app.content2.SeriesEpisodes;
import app.content2.DalnoVikLoader;

import java.util.List;

public interface EpisodeView {
    void showPage(MovieLoader pageLoader);

    void showEpisodes(SeriesEpisodes episodes);

    void showRelated(List<ContentData> programs);

    void showLoadError(Throwable t);

	void showSeries(DalnoVikLoader seriesLoader);

	void showSeasonEpisodes(SeasonSource seasonLoader, SeriesEpisodes episodes);

	void showContent(ContentData content);
}
