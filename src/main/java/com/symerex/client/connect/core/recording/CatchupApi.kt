package com.symerex.client.connect.core.recording

import com.symerex.client.rest.GuideAPI
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.data.ProgramResponse
import io.reactivex.rxjava3.core.Single

/**
 * The guide's catch-up details: which past airings can be played again as catch-up recordings.
 */
class CatchupApi(private val guideApi: GuideAPI) {
    /**
     * The catch-up details of the program [programId]; [refresh] asks past the HTTP cache (a
     * program's catch-up window may have closed since the last answer).
     */
    fun getCatchupDetails(programId: String, refresh: Boolean): Single<ProgramResponse> =
        guideApi.getCatchupRecordingDetails(
            if (refresh) MobiRestConnector.CACHE_TIME_ZERO else MobiRestConnector.CACHE_TIME_DEFAULT,
            programId,
        )
}
