package app.recordings.manage.api

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.GuideAPI

/**
 * The guide API with the path values of the recordings calls: the tenant and the active profile,
 * both read at call time, and the list filter.
 */
class RecordingApi(
        @JvmField val guideAPI: GuideAPI,
        private val tenantProvider: RecordingManager.TenantProvider,
        private val profileManager: ProfileManager,
        @JvmField val recordingFilter: String = "all"
) {
    fun tenant(): String? = tenantProvider.getTenant()

    fun profileId(): String? = profileManager.activeProfileId
}
