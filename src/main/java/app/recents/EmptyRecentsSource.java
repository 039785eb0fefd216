/*
 * Implements the recents repository with no storage: each fetch resolves to an empty list, saves
 * resolve to false, lookups give null or 0 and clear does nothing. RecentsRepository delegates to
 * it until initialize switches to a profile-bound manager.
 */
package app.recents;

import rx.Single;
import rx.Observable;

import com.symerex.client.rest.data.RecentsListItem;

import d.a.a.recents.RecentsEntry;
import d.a.a.recents.RecentsQuery;
import d.a.a.recents.RecentsRepository;

import java.util.Collections;
import java.util.List;

public class EmptyRecentsSource implements RecentsRepository {

    @Override
    public Single<List<RecentsEntry>> fetchRecents(RecentsQuery query) {
        List<RecentsEntry> data = Collections.emptyList();
        return Single.just(data);
    }

    @Override
    public Single<List<RecentsEntry>> fetchAll() {
        List<RecentsEntry> data = Collections.emptyList();
        return Single.just(data);
    }

    @Override
    public Single<List<RecentsEntry>> loadLocal() {
        List<RecentsEntry> data = Collections.emptyList();
        return Single.just(data);
    }

    @Override
    public void clear() {
    }

    @Override
    public List<RecentsEntry> getLocal() {
        return Collections.emptyList();
    }

    @Override
    public Single<Boolean> saveRecents(List<RecentsListItem> items) {
        // Nothing is stored, so a save reports false for any input.
        return Single.just(false);
    }

    @Override
    public RecentsEntry getRecent(String refId) {
        return null;
    }

    @Override
    public long getResumePosition(String refId) {
        return 0;
    }

    @Override
    public Observable<Boolean> getUpdates() {
        // Unlike the list methods, no stream is returned here; getUpdates yields null.
        return null;
    }
}
