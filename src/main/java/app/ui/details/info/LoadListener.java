/*
 * Callback for a movie detail load, reporting the loaded movie, its related content list, or a
 * failure.
 */
package app.ui.details.info;

import com.symerex.client.connect.core.datasources.ContentData;

import app.content2.MovieDetailLoader;

import java.util.List;

public interface LoadListener {
    void onMovieLoaded(MovieDetailLoader movieDetailLoader);
    void onRelatedLoaded(List<ContentData> related);
    void onError(Throwable error);
}
