/*
 * Sends the guide API's recording requests and converts each result with toSingle(). Every request
 * carries the current bearer token and active profile id, which are read again on each call. The
 * two legacy fetches call the same list endpoint with "all" and differ only in which filter
 * argument is filled in. The third call sends a RecordingInput for a single program.
 */
package com.symerex.client.connect.core.recording.api

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.data.Recording
import com.symerex.platform.guide.dto.RecordingInput
import rx.Single

/**
 * Internal class which wraps the guide API requests related to recordings.
 */
class GuideRecordingApi(
    private val guideApi: GuideAPI,
    private val authentication: AuthController,
    private val profileManager: ProfileManager

) {
    private val recordingStatusFilter: String = "completed,ongoing,scheduled,partial,discontinuity"

    /**
     * These are functions rather than stored values, so a token refresh or profile switch applies
     * to the next request.
     */
    private fun getActiveProfileId() = profileManager.activeProfileId
    private fun getAuthToken() = authentication.bearerToken

    /**
     * The program id goes in the sixth argument. The result is the first recording of the response
     * list, or null when that list is null or empty.
     */
    internal fun legacyFetchRecordingDetailsByProgramId(programId: String?): Single<Recording?> =
        guideApi.getListSingleRecording(
            getAuthToken(),
            getActiveProfileId(),
            "all",
            null,
            null,
            programId,
            null,
            null,
            null,
            false
        ).toSingle().map { it.recording?.firstOrNull() }

    /**
     * The shared recording id goes in the ninth argument. A null response or null recording list
     * yields an empty list instead of an error.
     */
    internal fun legacyFetchSharedIndividualRecordings(sharedRecordingId: String?): Single<List<Recording>> {
        return guideApi.getListSingleRecording(
            authentication.bearerToken,
            profileManager.activeProfileId,
            "all",
            null,
            null,
            null,
            null,
            null,
            sharedRecordingId,
            false
        ).toSingle().map { it?.recording ?: emptyList() }
    }

    /**
     * The program id and the RecordingInput pass straight through, and the API's Recording result
     * is returned as is.
     */
    internal fun manageSingleRecording(
        programId: String,
        manageRecordingInput: RecordingInput
    ): Single<Recording> {
        return guideApi.manageSingleRecordings(
            getAuthToken(),
            getActiveProfileId(),
            programId,
            manageRecordingInput
        ).toSingle()
    }

}
