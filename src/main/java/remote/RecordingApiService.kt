package remote

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.Recording
import com.symerex.platform.guide.dto.RecordingInput

/**
 * The recording backend as the recording classes reach it: the guide API (service) with the
 * signed-in user's auth controller and the profile manager whose active profile owns the
 * recordings. RecordingManager.api holds the one instance that InitializeRecordingManager builds.
 */
class RecordingApiService(
    val service: GuideAPI,
    val authController: AuthController,
    val profileManager: ProfileManager
) {
    val guideApi: GuideAPI
        get() = service

    val authManager: AuthController
        get() = authController

    /**
     * Schedules the single recording that [input] describes for [profileId] (the guide's
     * single.json, with the signed-in user's bearer token); emits the recording as saved.
     */
    fun saveRecording(profileId: String?, input: RecordingInput): rx.Observable<Recording> =
        service.manageSingleRecordings(authController.bearerToken, profileId, input.program_id, input)

    /** The same request, made for the user id the recording belongs to. */
    fun submitRecording(userId: String?, input: RecordingInput): rx.Observable<Recording> =
        saveRecording(userId, input)
}
