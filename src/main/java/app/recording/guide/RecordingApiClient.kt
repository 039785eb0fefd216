/*
 * Thin wrapper over GuideAPI that turns its calls into Rx Singles. Recording-management calls also
 * carry the bearer token from the auth controller and the active profile id from the profile
 * manager.
 */
package app.recording.guide

import rx.Single
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingInput

class RecordingApiClient(private val guideAPI: GuideAPI,
                         private val authentication: AuthController,
                         private val profileManager: ProfileManager) {

    val statusFilter = "completed,ongoing,scheduled,partial,discontinuity"

    fun getProfileId(): String? {
        return profileManager.activeProfileId
    }

    fun getSessionToken(): String? {
        return authentication.bearerToken
    }

    fun manageRecording(action: String, body: RecordingInput): Single<Recording> {
        // Token and profile id are read again on every call, so each request uses the current
        // session and profile; either of them may be null.
        return guideAPI.manageSingleRecordings(getSessionToken(), getProfileId(), action, body).toSingle()
    }

    fun fetchProgramDetails(programIdsCsv: String): Single<ProgramResponse> {
        return guideAPI.getRecordedProgramDetails(programIdsCsv).toSingle()
    }

}
