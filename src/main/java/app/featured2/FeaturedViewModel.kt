package app.featured2

import app.analytics.RemoteLogHub
import app.di.AppComponent
import app.recents.RecentsRepository
import c0.c0_2
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import r.n.o
import r.n.v_2

class FeaturedViewModel : v_2() {
    val tags: o<HashSet<String>> = o()
    /**
     * Shared by every tag subscriber; nothing here removes entries, so the set only grows.
     */
    val selectedTags: HashSet<String> = HashSet()
    val recordingManager: RecordingManager
    var recordingSubscription: c0_2? = null
    var prefsSubscription: c0_2? = null
    var pendingSubscription: c0_2? = null
    val prefsModel: RecentsRepository

    /**
     * Each subscription is null-checked, so clearing works even if some were never assigned.
     */
    public override fun b() {
        RemoteLogHub.getInstance().logDebug("FeaturedScreen", "Clear View Model: $this")
        recordingSubscription?.unsubscribe()
        prefsSubscription?.unsubscribe()
        pendingSubscription?.unsubscribe()
    }

    init {
        // The provider must be a RestClientComponent, or this cast throws ClassCastException.
        val component = AppManager.getDependencyProvider() as AppComponent.RestClientComponent
        val recordingManager = component.getRecordingManager()
        val activeProfile = component.getActiveProfile()
        this.recordingManager = recordingManager
        this.prefsModel = activeProfile
        prefsSubscription = prefsModel.delegate.updates
            .a(c0.d0.b.a.a())
            .c(ResumeWatchingTagsSubscriber(this))
        recordingSubscription = recordingManager.recordingActionSuccess
            .a(c0.d0.b.a.a())
            .c(RecentlyRecordedSubscriber(this))
    }
}
