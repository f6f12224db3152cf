package remote

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.GuideAPI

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
}
