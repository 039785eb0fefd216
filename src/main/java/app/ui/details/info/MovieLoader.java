/*
 * Holds a movie and the listener for its load, and forwards results to that listener. notifyLoaded
 * logs a debug event and then reports the movie. createFragment returns an rx Single for the
 * movie's related content from RelatedContentFetcher. notifyRelated forwards a related list. The
 * listener and movie fields must be set before these calls.
 */
package app.ui.details.info;

import rx.Single;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.event.EventConstants;

import app.content2.MovieDetailLoader;
import app.content2.RelatedContentFetcher;
import app.analytics.RemoteLogHub;

import java.util.List;

public class MovieLoader {
    public LoadListener listener;
    public MovieDetailLoader movie;

    public void notifyLoaded() {
        RemoteLogHub.getInstance().log("j", EventConstants.LogLevel.DEBUG, "Loaded Movies.", new Object[0]);
        listener.onMovieLoaded(movie);
    }

    public Single createFragment() {
        return new RelatedContentFetcher().fetchRelated(movie.content);
    }

    public void notifyRelated(List<ContentData> result) {
        listener.onRelatedLoaded(result);
    }

    /**
     * Static and log-only: unlike the other methods, it does not notify the listener.
     */
    public static void logRelatedError(Throwable cause) {
        RemoteLogHub.getInstance().log("j", EventConstants.LogLevel.ERROR, "Failed to Load Related Data with exception:" + cause, new Object[0]);

    }
}
