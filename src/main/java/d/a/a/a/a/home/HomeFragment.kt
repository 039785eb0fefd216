/*
 * Network module fragment for the Home screen whose module source is a HomeContentSource built
 * from the rest client component's playback session.
 */
package d.a.a.a.a.home

import app.di.AppComponent
import app.detail.model.DetailMetadata
import app.recordings.NetworkModuleFragment
import com.symerex.client.connect.core.AppManager

class HomeFragment : NetworkModuleFragment() {

    override val screenName: String get() = "Home"
    public override fun createModuleSource(): DetailMetadata {
        // The cast throws ClassCastException unless the app component is a RestClientComponent.
        val appComponent = AppManager.component as AppComponent.RestClientComponent
        return HomeContentSource(appComponent.playbackSession, requireContext())
    }

    public override fun onDestroyView() {
        super.onDestroyView()
    }
}
