/*
 * Keeps a profile's recently watched items in an ObjectBox store in step with the remote
 * preferences API. syncRecents is the core: it downloads completed and unfinished items in
 * parallel, merges them with local rows by creation time and writes the result in one transaction.
 * fetchAll, fetchRecents and saveRecents each run a sync first, and store work runs on a
 * two-thread executor wrapped as the scheduler. An empty profileId or bearer token blocks each
 * remote call, and updatesSubject, once getUpdates has created it, is signalled after each
 * successful fetchAll or save.
 */
package d.a.a.recents;

import app.track.model.StringUtils;
import app.recents2.RecentsEventTask;
import app.recents2.RecentsListTask;
import app.recents2.RecentsStore;
import app.recents2.RefIdFilter;
import app.recents2.RefTypeFilter;

import com.symerex.client.auth.AuthController;
import com.symerex.client.personalization.objectbox.RecentsData;
import com.symerex.client.personalization.objectbox.RecentsData_;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.RecentsListItem;
import com.symerex.client.rest.data.RecentsPostData;
import com.symerex.client.rest.data.RecentsResponse;

import io.objectbox.BoxStore;
import io.objectbox.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Completable;
import rx.Observable;
import rx.Scheduler;
import rx.Single;
import rx.functions.Func1;
import rx.internal.util.ScalarSynchronousObservable;
import rx.internal.util.ScalarSynchronousSingle;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;

public class RecentsManager implements RecentsRepository {
    public static final Logger LOG = LoggerFactory.getLogger(RecentsManager.class);

    public AuthController authController;
    public RecentsStore recentsStore;
    public ThreadPoolExecutor executor;
    public Scheduler scheduler;
    public PrefsAPI prefsApi;
    public String profileId;
    public PublishSubject<Boolean> updatesSubject;

    public RecentsManager(BoxStore boxStore, String profileId, AuthController authController, PrefsAPI api) {
        this.profileId = profileId;
        this.authController = authController;
        this.prefsApi = api;
        // Two fixed threads with an unbounded queue, so extra tasks wait rather than being
        // rejected; the factory names the threads and gives them priority 10, the highest Java
        // thread priority.
        this.executor = new ThreadPoolExecutor(2, 2, 0, TimeUnit.SECONDS, new LinkedBlockingQueue(), runnable -> {
            Thread t = new Thread(runnable, "Personalization");
            t.setPriority(10);
            return t;
        });
        this.executor.prestartAllCoreThreads();
        // Every subscribeOn or observeOn with this scheduler below runs on these two threads,
        // keeping store work off the caller and off the io pool.
        this.scheduler = Schedulers.from(this.executor);
        this.recentsStore = new RecentsStore(boxStore);
    }

    @Override
    public List<RecentsEntry> getLocal() {
        return this.recentsStore.findEventsByProfile(this.profileId);
    }

    @Override
    public void clear() {
        // Empties both boxes for every profile, not only this one, and nulls profileId, so
        // isConfigured is false afterwards and remote fetches return an empty list.
        RecentsStore recentsStore = this.recentsStore;
        recentsStore.searchRecentsBox.removeAll();
        recentsStore.recentsBox.removeAll();
        this.profileId = null;
    }

    /**
     * Returns the auth controller's bearer token; it is passed as the account argument of each API
     * call and must be non-empty for isConfigured.
     */
    public final String getAccountId() {
        return this.authController.getBearerToken();
    }

    /**
     * Swallows any error by returning null; RecentsErrorHandler routes sync failures here.
     */
    public static List handleError(Throwable error) {
        return null;
    }

    public boolean isConfigured() {
        return StringUtils.isNotEmpty(this.profileId) && StringUtils.isNotEmpty(getAccountId());
    }

    public final Single<List<RecentsEntry>> syncRecents() {
        Set<String> downloadedRefIds = new HashSet<>();
        // Two remote queries, one for completed and one for unfinished items, each capped at 100;
        // both are requested in parallel on the io pool.
        RecentsQuery completedParams = new RecentsQuery();
        completedParams.completed = Boolean.TRUE.toString();
        completedParams.limit = 100;
        if (!downloadedRefIds.isEmpty()) {
            completedParams.refIds = StringUtils.join(downloadedRefIds, ",");
        }
        Set<String> downloadedRefIds2 = new HashSet<>();
        RecentsQuery notCompletedParams = new RecentsQuery();
        notCompletedParams.completed = Boolean.FALSE.toString();
        notCompletedParams.limit = 100;
        if (!downloadedRefIds2.isEmpty()) {
            notCompletedParams.refIds = StringUtils.join(downloadedRefIds2, ",");
        }
        // Newest first, then drop remote entries that are older than local changes
        return Observable.merge(fetchRemoteRecents(completedParams).subscribeOn(Schedulers.io()), fetchRemoteRecents(notCompletedParams).subscribeOn(Schedulers.io()))
                .flatMap(Observable::from).distinct()
                .toSortedList((RecentsEntry lhs, RecentsEntry rhs) -> rhs.item.creation_time.compareTo(lhs.item.creation_time))
                .toSingle().observeOn(this.scheduler).doOnSuccess((List<RecentsEntry> recentsEntries) -> {
            // Runs on this scheduler once both downloads finish; lastCreatedTime is the newest
            // remote creation time, or -1 if nothing came back. Example: with remote newest 500, a
            // local row created at 600 is kept and any remote entry with its ref_id dropped, while
            // a local row created at 400 is deleted and the remote copy written instead.
            long lastCreatedTime = StringUtils.isNotEmpty(recentsEntries) ? recentsEntries.get(0).item.creation_time.longValue() : -1L;
            List<RecentsData> dbRecentsItems = this.recentsStore.queryRecents(this.profileId);
            List<RecentsData> validRecentsItems = new ArrayList<>();
            List<String> invalidRefIds = new ArrayList<>();
            for (RecentsData item : dbRecentsItems) {
                if (item.created_time > lastCreatedTime) {
                    invalidRefIds.add(item.ref_id);
                } else {
                    validRecentsItems.add(item);
                }
            }
            // Deletes only the local rows not newer than the remote data; the remote entries that
            // take their place are written in the transaction below.
            this.recentsStore.recentsBox.remove(validRecentsItems);
            if (!StringUtils.isEmpty(invalidRefIds)) {
                Iterator<RecentsEntry> iterator = recentsEntries.iterator();
                while (iterator.hasNext()) {
                    if (invalidRefIds.contains(iterator.next().item.ref_id)) {
                        iterator.remove();
                    }
                }
            }
            if (recentsEntries != null) {
                RecentsStore recentsStore = this.recentsStore;
                String profileId = this.profileId;
                // Writes the remaining remote entries for this profile in one ObjectBox
                // transaction.
                recentsStore.boxStore.runInTx(new RecentsEventTask(recentsStore, recentsEntries, profileId));
            }
            LOG.debug("Synchronized Recents.");
        });
    }

    @Override
    public Single<List<RecentsEntry>> fetchAll() {
        // Same sync, then a signal to getUpdates subscribers; if getUpdates was never called the
        // subject is null and the signal is skipped.
        return syncRecents().map(recentsEntries -> {
            PublishSubject<Boolean> updatesSubject = this.updatesSubject;
            if (updatesSubject != null) {
                updatesSubject.onNext(true);
            }
            return recentsEntries;
        }).subscribeOn(this.scheduler);
    }

    @Override
    public Single<List<RecentsEntry>> loadLocal() {
        // Reads the store only, on the manager's threads, with no network call.
        return Single.fromCallable(() -> this.recentsStore.findEventsByProfile(this.profileId)).subscribeOn(this.scheduler);
    }

    @Override
    public synchronized Observable<Boolean> getUpdates() {
        // Created lazily under the lock so concurrent first callers share one subject; signals
        // sent before it exists are not delivered.
        if (this.updatesSubject == null) {
            this.updatesSubject = PublishSubject.create();
        }
        return this.updatesSubject;
    }

    @Override
    public Single<List<RecentsEntry>> fetchRecents(RecentsQuery query) {
        Single<List<RecentsEntry>> sync = syncRecents();
        // A failed sync is ignored, so the local query still runs when the download fails.
        Completable syncCompletable = Completable.fromSingle(sync).onErrorComplete();
        String refIds = query.refIds;
        String refType = query.refType;
        // An empty completed string means no completion filter; otherwise the string is parsed
        // into a boolean equality condition.
        Boolean completed = StringUtils.isNotEmpty(query.completed) ? Boolean.valueOf(query.completed) : null;
        return syncCompletable.andThen(Single.fromCallable(() -> {
            RecentsStore recentsStore = this.recentsStore;
            String profileId = this.profileId;
            QueryBuilder<RecentsData> builder = recentsStore.recentsBox.query();
            List<String> refTypes = StringUtils.split(refType);
            List<String> refIdList = StringUtils.split(refIds);
            builder.equal(RecentsData_.profile_id, profileId);
            if (completed != null) {
                boolean completedValue = completed;
                builder.equal(RecentsData_.completed, completedValue);
            }
            // Only one filter may be installed on a query
            if (StringUtils.isNotEmpty(refTypes)) {
                // With types given, the type filter also receives the id list; otherwise the id
                // filter alone is installed, even when that list is empty.
                RefTypeFilter filter = new RefTypeFilter<>(refTypes, refIdList);
                builder.filter(filter);
            } else {
                RefIdFilter filter = new RefIdFilter<>(refIdList);
                builder.filter(filter);
            }
            List<RecentsEntry> recents = new ArrayList<>();
            List<RecentsData> found = builder.build().find();
            for (RecentsData recentItem : found) {
                recents.add(recentsStore.toEvent(recentItem));
            }
            return recents;
        }).subscribeOn(this.scheduler));
    }

    class RecentsItemsFunc implements Func1<RecentsResponse, Observable<RecentsListItem>> {
        RecentsItemsFunc() {}

        @Override
        public Observable<RecentsListItem> call(RecentsResponse response) {
            return Observable.from(response.recentlist_items);
        }
    }

    public Observable<List<RecentsEntry>> fetchRemoteRecents(RecentsQuery query) {
        // A null query or a missing profile or token yields one empty list without any request.
        if (query == null || !isConfigured()) {
            List<RecentsEntry> emptyList = Collections.emptyList();
            return ScalarSynchronousObservable.create(emptyList);
        }
        List<String> allRefIds;
        List<String> refIds = StringUtils.split(query.refIds);
        if (StringUtils.isEmpty(refIds)) {
            // No ids means a single request with a null ref id; otherwise one request is made per
            // id, so ids a and b give two requests whose items are merged.
            allRefIds = Collections.singletonList("");
        } else {
            allRefIds = refIds;
        }
        List<Observable<RecentsEntry>> all = new ArrayList<>();
        for (String refId : allRefIds) {
            String requestRefId;
            if (StringUtils.isEmpty(refId)) {
                requestRefId = null;
            } else {
                requestRefId = refId;
            }
            all.add(this.prefsApi.getRecents(this.profileId, getAccountId(), query.refType, query.completed, requestRefId, Integer.toString(query.limit)).flatMap(new RecentsItemsFunc()).map(new RecentsEntryFunc()));
        }
        // Emits the items of all requests as one list once every request completes; any failed
        // request fails the whole list.
        return Observable.merge(Observable.from(all)).toList();
    }

    @Override
    public long getResumePosition(String ref_id) {
        RecentsEntry item = this.recentsStore.findByRefId(this.profileId, ref_id);
        // Falls back to 0 when no entry exists for the ref id or its stored position is missing.
        return item != null ? StringUtils.valueOrDefault(item.item.current_stream_position, 0L) : 0L;
    }

    class RecentsEntryFunc implements Func1<RecentsListItem, RecentsEntry> {
        RecentsEntryFunc() {}

        @Override
        public RecentsEntry call(RecentsListItem item) {
            // Completed items report their full duration as their position.
            if (item.completed) {
                item.current_stream_position = item.duration;
            }
            return new RecentsEntry(item);
        }
    }

    @Override
    public Single<Boolean> saveRecents(List<RecentsListItem> items) {
        List<RecentsListItem> validItems = new ArrayList<>();
        if (items != null) {
            for (RecentsListItem item : items) {
                boolean valid;
                // A missing position or duration becomes -1, so an item is kept only if 0 <=
                // position <= duration and both ref_id and ref_type are non-empty. Example:
                // position 120 with duration 100 is dropped, and position 0 with a missing
                // duration is dropped too.
                long position = StringUtils.valueOrDefault(item.current_stream_position, -1L);
                long duration = StringUtils.valueOrDefault(item.duration, -1L);
                if (position < 0 || position > duration || !StringUtils.isNotEmpty(item.ref_id) || !StringUtils.isNotEmpty(item.ref_type)) {
                    valid = false;
                } else {
                    valid = true;
                }
                if (valid) {
                    validItems.add(item);
                }
            }
        }
        // Nothing valid, or no profile or token: returns false without touching the store or the
        // network.
        if (StringUtils.isEmpty(validItems)) {
            return ScalarSynchronousSingle.create(Boolean.valueOf(false));
        }
        if (!isConfigured()) {
            return ScalarSynchronousSingle.create(Boolean.valueOf(false));
        }
        String profileId = this.profileId;
        List<RecentsListItem> previousItems = new ArrayList<>();
        return Completable.fromAction(() -> {
            // Remember the stored items so they can be restored if the upload fails
            List<RecentsListItem> storedItems = new ArrayList<>();
            for (RecentsListItem item : validItems) {
                RecentsEntry entry = getRecent(item.ref_id);
                if (entry != null) {
                    RecentsListItem storedItem = entry.item;
                    if (storedItem != null) {
                        storedItems.add(storedItem);
                    }
                }
            }
            // Filled inside the action, so the error handler sees the snapshot only once this step
            // has run.
            previousItems.addAll(storedItems);
            RecentsStore recentsStore = this.recentsStore;
            // Writes the new positions locally before the sync and the upload.
            recentsStore.boxStore.runInTx(new RecentsListTask(recentsStore, validItems, profileId));
        }).subscribeOn(this.scheduler).andThen(Completable.fromSingle(syncRecents().onErrorReturn(RecentsErrorHandler.INSTANCE)))
                .andThen(this.prefsApi.addRecents(profileId, getAccountId(), new RecentsPostData(validItems)).subscribeOn(Schedulers.io()))
                .observeOn(this.scheduler).andThen(Single.fromCallable(() -> {
            // Reached after the sync, whose failures RecentsErrorHandler turns into null, and the
            // upload on the io pool; the items are written again because the sync may have deleted
            // or replaced those rows, then subscribers are signalled.
            RecentsStore recentsStore = this.recentsStore;
            recentsStore.boxStore.runInTx(new RecentsListTask(recentsStore, validItems, profileId));
            PublishSubject<Boolean> updatesSubject = this.updatesSubject;
            if (updatesSubject != null) {
                updatesSubject.onNext(true);
            }
            return true;
        })).onErrorReturn(e -> {
            // On any failure, including the upload, each item that had a stored entry before the
            // save is written back with its earlier values; items with no earlier entry keep the
            // new values. Returns false.
            if (StringUtils.isNotEmpty(previousItems)) {
                Map<String, RecentsListItem> updateMap = new HashMap<>();
                for (RecentsListItem item : validItems) {
                    updateMap.put(item.ref_id, item);
                }
                for (RecentsListItem original : previousItems) {
                    RecentsListItem item2 = updateMap.get(original.ref_id);
                    this.recentsStore.saveEvent(this.profileId, new RecentsEntry(original));
                }
            }
            return false;
        });
    }

    @Override
    public RecentsEntry getRecent(String ref_id) {
        // Looks up the current profile's entry for one ref id; the result can be null, as
        // getResumePosition checks.
        return this.recentsStore.findByRefId(this.profileId, ref_id);
    }
}
