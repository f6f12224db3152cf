/*
 * Builds a RecordingInput from the program, an optional recording id, the post-roll duration, the
 * do-not-delete flag and the client device id. It hands the input to
 * RecordingManager.api.saveRecording for the given profile and returns that call's result, typed
 * as Any. Each optional field is set only when present and non-empty; otherwise the input keeps
 * its default.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.rest.data.ProgramData
import com.symerex.platform.guide.dto.RecordingInput
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils

class SaveRecordingCallable(private val data: ProgramData, private val recordingId: String?, private val postRollDuration: String?, private val doNotDelete: Boolean?, private val profileId: String?) : io.reactivex.rxjava3.functions.Supplier<Any> {
    override fun get(): Any {
        val input = RecordingInput()

        // The device id is looked up once for the check and again for the value.
        if (StringUtils.isNotEmpty(DeviceUtils.getClientDeviceId(AppManager.getAppContext()))) {
            input.client_device_id = DeviceUtils.getClientDeviceId(AppManager.getAppContext())
        }

        if (StringUtils.isNotEmpty(data.id)) {
            input.program_id = data.id
        }

        if (StringUtils.isNotEmpty(recordingId)) {
            input.recording_id = recordingId
        }

        if (StringUtils.isNotEmpty(postRollDuration)) {
            input.post_roll_duration = postRollDuration
        }

        // Runs only when doNotDelete is non-null and accepted by StringUtils.allTrue. In that case
        // the repeat and carrier-confirmation fields are also set to null. A false or null flag
        // leaves all three at their defaults.
        if (doNotDelete != null && StringUtils.allTrue(doNotDelete)) {
            input.do_not_delete = doNotDelete
            input.allow_repeat_recording = null
            input.carrier_confirmation_required = null
        }

        // Copies the current source types into a new list, so later changes to
        // RecordingManager.sourceTypes do not alter this input.
        input.recording_devices = ArrayList(RecordingManager.sourceTypes)

        val api = RecordingManager.api
        return api.saveRecording(profileId, input)
    }
}
