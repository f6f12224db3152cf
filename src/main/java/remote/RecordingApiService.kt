package remote

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.SearchDetailsResponse
import com.symerex.client.rest.data.SeriesRecordingResponse
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.rest.data.UpdateSeriesRecording
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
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

    /** The auth controller and the guide API under the names the recording lookups by program id use (app.alerts.EanAlertSupplier kinds 1 and 2). */
    val auth: AuthController
        get() = authController

    val api: GuideAPI
        get() = service

    /** The guide's details of the programs with the given ids (comma-separated), as one search. */
    fun search(programIds: String): Single<SearchDetailsResponse> =
        service.searchDetails(null, mapOf("program_ids" to programIds, "ref_types" to "program")).firstOrError()

    /** The series with the given ids (comma-separated), asked without a VID operator. */
    fun getSeriesDetailsVidless(seriesIds: String): Observable<SeriesResponse> = service.getSeriesDetails(seriesIds)

    /** Sends [action] ("create", "update", "cancel", "delete"...) for the recording that [input] names, for the active profile. */
    fun submitRecording(action: String?, input: RecordingInput): Single<Recording> =
        service.submitSingleRecording(authController.bearerToken, profileManager.activeProfileId, action, input)

    /** Schedules the recording that [input] names for the profile. */
    fun saveRecording(profileId: String?, input: RecordingInput): Single<Recording> =
        service.submitSingleRecording(authController.bearerToken, profileId, "create", input)

    /** Applies new series-recording options for the active profile. */
    fun updateSeriesRecording(update: UpdateSeriesRecording): Single<SeriesRecordingResponse> =
        service.updateSeriesRecordings(authController.bearerToken, profileManager.activeProfileId, update)

    /**
     * The active profile's recordings whose ids are in [recordingIds] (comma-separated), deleted
     * ones included; ids the backend does not know are left out. The backend has no lookup by
     * recording id, so the profile's whole list is asked and filtered.
     */
    fun getRecordingsByIds(recordingIds: String): Single<List<Recording>> {
        val ids = recordingIds.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        return service.getListAllRecording(authController.bearerToken, profileManager.activeProfileId, "all", null, null, null, null, null, null, true)
            .firstOrError()
            .map { master -> master.recordings?.recording.orEmpty().filter { it.id in ids } }
    }
    /** The guide API under the name RecordingSupplier kind 1 asks the usage summary on. */
    val recordingApi: GuideAPI
        get() = service

    /** The signed-in session the recording lists are asked for (its user id: app.content3.ContentMapper kind 5). */
    val session: AuthController
        get() = authController

    /** The active profile as the recording lookups of app.content3.ContentMapper kind 5 ask for it. */
    val profileProvider: ActiveProfileProvider = ActiveProfileProvider { profileManager.activeProfileId }

    /** Gives the profile whose recordings are asked, read at each call. */
    fun interface ActiveProfileProvider {
        fun getActiveProfileId(): String
    }
}
