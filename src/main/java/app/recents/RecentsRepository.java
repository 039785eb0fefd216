/*
 * Presents one recents repository that forwards each call to a delegate, starting with an
 * EmptyRecentsSource and switching to a RecentsManager once initialize sees an active profile id.
 * initialize builds the local store on its first successful run and keeps it in boxStore. Until
 * the switch, reads get the empty source's results; isSwitched reports which delegate is active.
 */
package app.recents;

import android.content.Context;

import rx.Observable;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.login.ProfileManager;
import com.symerex.client.personalization.objectbox.RecentsData_;
import com.symerex.client.personalization.objectbox.SearchRecentsData_;
import com.symerex.client.rest.PrefsAPI;
import com.symerex.client.rest.data.RecentsListItem;

import app.di.AppComponent;
import app.track.model.StringUtils;

import d.a.a.recents.RecentsEntry;
import d.a.a.recents.RecentsManager;
import d.a.a.recents.RecentsQuery;

import io.objectbox.BoxStore;

import java.util.List;

import io.objectbox.ModelBuilder;

public class RecentsRepository implements d.a.a.recents.RecentsRepository {

    public final EmptyRecentsSource emptyRepo = new EmptyRecentsSource();
    /**
     * Public and mutable; isSwitched compares it by reference with emptyRepo, so any other
     * delegate counts as switched.
     */
    public d.a.a.recents.RecentsRepository delegate = emptyRepo;

    /**
     * Built at most once inside initialize and then handed to the RecentsManager it creates.
     */
    public BoxStore boxStore;

    /**
     * Does nothing when already switched or when no active profile id exists, so a later profile
     * change does not replace the delegate through this method. Returns whether a real delegate is
     * active afterwards.
     */
    public boolean initialize(Context context) {
        final String currentProfileId = ProfileManager.getInstance().getActiveProfileId();
        if (!isSwitched() && StringUtils.isNotEmpty(currentProfileId)) {

            final PrefsAPI prefService = AppManager.coreManager.getRestConnector().getPrefService(context);

            // The store is built only when none exists; the whole model below must be declared
            // before build is called.
            if (boxStore == null) {
                // Build the store model for the RecentsData and SearchRecentsData entities
                ModelBuilder modelBuilder = new ModelBuilder();
                // The entity pair here equals the highest entity id declared below,
                // SearchRecentsData's id 3.
                modelBuilder.lastEntityId(3, 7980590967894537923L);
                // This pair repeats searchProfileIdProperty.indexId below, the highest index
                // declared; change them together.
                modelBuilder.lastIndexId(5, 1767436948340647944L);
                modelBuilder.lastRelationId(0, 0L);
                // Each entity declares its properties with fixed ids and is closed with entityDone
                // before the next entity starts.
                ModelBuilder.EntityBuilder recentsEntity = modelBuilder.entity("RecentsData");
                recentsEntity.id(2, 7493954960380612356L);
                recentsEntity.lastPropertyId(12, 8923149854014558576L);
                ModelBuilder.PropertyBuilder idProperty = recentsEntity.property("id", 6);
                idProperty.id(1, 4003345212813682632L);
                idProperty.flags(5);
                ModelBuilder.PropertyBuilder refIdProperty = recentsEntity.property("ref_id", 9);
                refIdProperty.id(2, 1471737255491605676L);
                refIdProperty.flags(2048);
                // ref_id carries its own index, number 3, alongside profile_id's index 4 further
                // down.
                refIdProperty.indexId(3, 5749208075431481051L);
                recentsEntity.property("ref_type", 9).id(3, 3137408720599957864L);
                recentsEntity.property("duration", 9).id(4, 7094811985453188876L);
                recentsEntity.property("current_stream_position", 9).id(5, 981579912794439869L);
                ModelBuilder.PropertyBuilder createdTimeProperty = recentsEntity.property("created_time", 6);
                createdTimeProperty.id(6, 2690282555406461572L);
                createdTimeProperty.flags(4);
                ModelBuilder.PropertyBuilder serverConfirmedProperty = recentsEntity.property("server_confirmed", 1);
                serverConfirmedProperty.id(7, 5958221561606264000L);
                serverConfirmedProperty.flags(4);
                ModelBuilder.PropertyBuilder completedProperty = recentsEntity.property("completed", 1);
                completedProperty.id(8, 6093485255715921834L);
                completedProperty.flags(4);
                recentsEntity.property("category", 9).id(9, 6397973170953572681L);
                recentsEntity.property("em_format", 9).id(10, 3815532617415702094L);
                recentsEntity.property("percent_completed", 9).id(11, 7066426014786318027L);
                ModelBuilder.PropertyBuilder recentsProfileIdProperty = recentsEntity.property("profile_id", 9);
                // This pair repeats the one given to recentsEntity.lastPropertyId above, so edit them together.
                recentsProfileIdProperty.id(12, 8923149854014558576L);
                recentsProfileIdProperty.flags(2048);
                recentsProfileIdProperty.indexId(4, 1123619919639788885L);
                recentsEntity.entityDone();
                ModelBuilder.EntityBuilder searchEntity = modelBuilder.entity("SearchRecentsData");
                // These values repeat the modelBuilder.lastEntityId call and searchEntity.lastPropertyId. Change
                // them only together with those.
                searchEntity.id(3, 7980590967894537923L);
                searchEntity.lastPropertyId(4, 3245462804245101072L);
                ModelBuilder.PropertyBuilder searchIdProperty = searchEntity.property("id", 6);
                searchIdProperty.id(1, 8502941236536433485L);
                searchIdProperty.flags(5);
                searchEntity.property("keyword", 9).id(2, 4427352716646391125L);
                ModelBuilder.PropertyBuilder modifiedTimeProperty = searchEntity.property("modified_time", 6);
                modifiedTimeProperty.id(3, 3476524511886871060L);
                modifiedTimeProperty.flags(4);
                ModelBuilder.PropertyBuilder searchProfileIdProperty = searchEntity.property("profile_id", 9);
                searchProfileIdProperty.id(4, 3245462804245101072L);
                searchProfileIdProperty.flags(2048);
                searchProfileIdProperty.indexId(5, 1767436948340647944L);
                searchEntity.entityDone();
                // The model bytes are combined with the generated RecentsData_ and
                // SearchRecentsData_ info for the same two entities, under the store name
                // "personalization".
                byte[] model = modelBuilder.build();
                io.objectbox.BoxStoreBuilder storeBuilder = new io.objectbox.BoxStoreBuilder(model);
                storeBuilder.entity(RecentsData_.__INSTANCE);
                storeBuilder.entity(SearchRecentsData_.__INSTANCE);
                storeBuilder.name("personalization");
                // The Android context lets the builder place the store in the app's storage.
                storeBuilder.androidContext(context);
                boxStore = storeBuilder.build();
            }

            // Each successful initialize creates a RecentsManager bound to the shared store, the
            // active profile id, the auth controller and the prefs service.
            delegate = new RecentsManager(boxStore, currentProfileId, ((AppComponent.RestClientComponent)AppManager.component).getAuthController(), prefService);
        }

        // True when a RecentsManager was just installed or the delegate was already switched;
        // false when no profile id was available.
        return isSwitched();
    }

    @Override
    public rx.Single<List<RecentsEntry>> fetchAll() {
        // This and each override below forward unchanged to the current delegate, so results come
        // from EmptyRecentsSource until initialize switches.
        return delegate.fetchAll();
    }

    @Override
    public rx.Single<List<RecentsEntry>> loadLocal() {
        return delegate.loadLocal();
    }

    @Override
    public void clear() {
        delegate.clear();
    }

    @Override
    public List<RecentsEntry> getLocal() {
        return delegate.getLocal();
    }

    public boolean isSwitched() {
        // Reference comparison: true as soon as delegate is any object other than emptyRepo.
        return emptyRepo != delegate;
    }

    @Override
    public long getResumePosition(String refId) {
        return delegate.getResumePosition(refId);
    }

    @Override
    public Observable<Boolean> getUpdates() {
        return delegate.getUpdates();
    }

    @Override
    public rx.Single<List<RecentsEntry>> fetchRecents(RecentsQuery query) {
        return delegate.fetchRecents(query);
    }

    @Override
    public rx.Single<Boolean> saveRecents(List<RecentsListItem> items) {
        return delegate.saveRecents(items);
    }

    @Override
    public RecentsEntry getRecent(String refId) {
        return delegate.getRecent(refId);
    }
}
