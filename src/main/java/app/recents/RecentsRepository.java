package app.recents;

import android.content.Context;

import c0.p;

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
import app.tv.core.recents.RecentsSource;

import io.objectbox.BoxStore;

import java.util.List;

import w.a.c;

/**
 * Forwards every RecentsSource call to a delegate. The delegate is the empty source until
 * initialize binds a RecentsManager for the active profile.
 */
public class RecentsRepository implements RecentsSource {

    public final EmptyRecentsSource emptyRepo = new EmptyRecentsSource();
    /**
     * isSwitched compares by identity against emptyRepo. Assigning any other instance, even a new
     * EmptyRecentsSource, counts as switched.
     */
    public RecentsSource delegate = emptyRepo;

    public BoxStore boxStore;

    /**
     * Switches only once, and only when the active profile id is non-empty. Returns whether the
     * delegate is now switched. Later calls leave the delegate bound to the profile read on the
     * first successful call.
     */
    public boolean initialize(Context context) {
        final String currentProfileId = ProfileManager.getInstance().getActiveProfileId();
        if (!isSwitched() && StringUtils.isNotEmpty(currentProfileId)) {

            final PrefsAPI prefService = AppManager.coreManager.getRestClients().getPrefService(context);

            // The store is built on first use and reused afterwards, so the model below is applied
            // only once per repository.
            if (boxStore == null) {
                // Build the store model for the RecentsData and SearchRecentsData entities
                c modelBuilder = new c();
                modelBuilder.a(3, 7980590967894537923L);
                modelBuilder.b(5, 1767436948340647944L);
                modelBuilder.c(0, 0L);
                c.a recentsEntity = modelBuilder.new a("RecentsData");
                recentsEntity.a(2, 7493954960380612356L);
                recentsEntity.b(12, 8923149854014558576L);
                c.b idProperty = recentsEntity.a("id", 6);
                idProperty.a(1, 4003345212813682632L);
                idProperty.a();
                idProperty.f = 5;
                c.b refIdProperty = recentsEntity.a("ref_id", 9);
                refIdProperty.a(2, 1471737255491605676L);
                refIdProperty.a();
                refIdProperty.f = 2048;
                refIdProperty.b(3, 5749208075431481051L);
                recentsEntity.a("ref_type", 9).a(3, 3137408720599957864L);
                recentsEntity.a("duration", 9).a(4, 7094811985453188876L);
                recentsEntity.a("current_stream_position", 9).a(5, 981579912794439869L);
                c.b createdTimeProperty = recentsEntity.a("created_time", 6);
                createdTimeProperty.a(6, 2690282555406461572L);
                createdTimeProperty.a();
                createdTimeProperty.f = 4;
                c.b serverConfirmedProperty = recentsEntity.a("server_confirmed", 1);
                serverConfirmedProperty.a(7, 5958221561606264000L);
                serverConfirmedProperty.a();
                serverConfirmedProperty.f = 4;
                c.b completedProperty = recentsEntity.a("completed", 1);
                completedProperty.a(8, 6093485255715921834L);
                completedProperty.a();
                completedProperty.f = 4;
                recentsEntity.a("category", 9).a(9, 6397973170953572681L);
                recentsEntity.a("em_format", 9).a(10, 3815532617415702094L);
                recentsEntity.a("percent_completed", 9).a(11, 7066426014786318027L);
                c.b recentsProfileIdProperty = recentsEntity.a("profile_id", 9);
                // This pair repeats the one given to recentsEntity.b above, so edit them together.
                recentsProfileIdProperty.a(12, 8923149854014558576L);
                recentsProfileIdProperty.a();
                recentsProfileIdProperty.f = 2048;
                recentsProfileIdProperty.b(4, 1123619919639788885L);
                recentsEntity.c();
                c.a searchEntity = modelBuilder.new a("SearchRecentsData");
                // These values repeat the first modelBuilder.a call and searchEntity.b. Change
                // them only together with those.
                searchEntity.a(3, 7980590967894537923L);
                searchEntity.b(4, 3245462804245101072L);
                c.b searchIdProperty = searchEntity.a("id", 6);
                searchIdProperty.a(1, 8502941236536433485L);
                searchIdProperty.a();
                searchIdProperty.f = 5;
                searchEntity.a("keyword", 9).a(2, 4427352716646391125L);
                c.b modifiedTimeProperty = searchEntity.a("modified_time", 6);
                modifiedTimeProperty.a(3, 3476524511886871060L);
                modifiedTimeProperty.a();
                modifiedTimeProperty.f = 4;
                c.b searchProfileIdProperty = searchEntity.a("profile_id", 9);
                searchProfileIdProperty.a(4, 3245462804245101072L);
                searchProfileIdProperty.a();
                searchProfileIdProperty.f = 2048;
                searchProfileIdProperty.b(5, 1767436948340647944L);
                searchEntity.c();
                byte[] model = modelBuilder.a();
                w.a.b storeBuilder = new w.a.b(model);
                // Both entity classes are added before the store is created from the model bytes.
                storeBuilder.m.add(RecentsData_.INSTANCE);
                storeBuilder.m.add(SearchRecentsData_.INSTANCE);
                storeBuilder.a("personalization");
                storeBuilder.a(context);
                boxStore = storeBuilder.a();
            }

            // The manager is tied to the profile id read at the top. A null store or auth
            // controller would reach the manager unchecked.
            delegate = new RecentsManager(boxStore, currentProfileId, ((AppComponent.RestClientComponent)AppManager.component).getAuthController(), prefService);
        }

        return isSwitched();
    }

    @Override
    public c0.t_2<List<RecentsEntry>> fetchAll() {
        return delegate.fetchAll();
    }

    @Override
    public c0.t_2<List<RecentsEntry>> loadLocal() {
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

    /**
     * True once the delegate is no longer the original empty source.
     */
    public boolean isSwitched() {
        return emptyRepo != delegate;
    }

    @Override
    public long getResumePosition(String refId) {
        return delegate.getResumePosition(refId);
    }

    @Override
    public p<Boolean> getUpdates() {
        return delegate.getUpdates();
    }

    @Override
    public c0.t_2<List<RecentsEntry>> fetchRecents(RecentsQuery query) {
        return delegate.fetchRecents(query);
    }

    @Override
    public c0.t_2<Boolean> saveRecents(List<RecentsListItem> items) {
        return delegate.saveRecents(items);
    }

    @Override
    public RecentsEntry getRecent(String refId) {
        return delegate.getRecent(refId);
    }
}
