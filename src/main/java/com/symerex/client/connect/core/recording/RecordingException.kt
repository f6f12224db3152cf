package com.symerex.client.connect.core.recording

import com.symerex.platform.core.dto.ErrorWrapper

/**
 * A series recording change that failed on some or all of its channels. [mErrorType] says which change: 0
 * create, 1 update, 2 cancel, 3 too many series recordings. [errors] are the backend's errors of the failed
 * channels; [partialSuccess] tells whether other channels took the change.
 */
class RecordingException(
    @JvmField val mErrorType: Int,
    val errors: List<ErrorWrapper>,
    private val partialSuccess: Boolean
) : Exception(errors.firstOrNull()?.errorMessage) {

    var seriesName: String? = null

    var successfulChannelIds: List<String> = emptyList()

    var failedChannelIds: List<String> = emptyList()

    /** True when some channels did take the change, so the user sees a changed series recording. */
    fun isUserFacing(): Boolean = partialSuccess
}
