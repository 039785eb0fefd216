/*
 * Contract for a recents store synced with a remote service: blocking local reads, Rx Singles for
 * fetches and saves, and an Observable that signals after updates. RecentsManager implements it.
 */
package d.a.a.recents;

import rx.Observable;
import rx.Single;

import com.symerex.client.rest.data.RecentsListItem;

import java.util.List;

public interface RecentsRepository {
    void clear();

    Single<List<RecentsEntry>> fetchAll();

    Single<List<RecentsEntry>> fetchRecents(RecentsQuery query);

    RecentsEntry getRecent(String refId);
    long getResumePosition(String refId);

    Observable<Boolean> getUpdates();

    List<RecentsEntry> getLocal();

    Single<List<RecentsEntry>> loadLocal();

    Single<Boolean> saveRecents(List<RecentsListItem> recentsListItems);
}
