package app.core.loader;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;

import app.paging.SearchResult;
import app.track.model.StringUtils;
import rx.Single;

/**
 * Loads one series by id through the search repository.
 */
public final class SeriesLoader {

    private SeriesLoader() {
    }

    /**
     * Emits the first series the lookup returns; an empty result fails with
     * IllegalStateException.
     */
    public static Single<ContentData> load(String seriesId) {
        return AppManager.models.getSearchRepository().fetchSeriesById(seriesId)
                .map((SearchResult result) -> {
                    if (!StringUtils.hasElements(result.contents)) {
                        throw new IllegalStateException("Could not load series with id = " + seriesId);
                    }
                    return result.contents.get(0);
                })
                .toSingle();
    }
}
