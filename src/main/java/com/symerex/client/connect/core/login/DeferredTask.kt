/*
 * Wraps one of two deferred jobs as an RxJava Supplier whose work runs only when get() is called.
 * Each constructor packs its arguments into the shared untyped fields source, text, option and
 * extra and fixes kind, and get() casts those fields back according to kind. Kind 0 builds the
 * login sequence from a Context, ProfileManager and AuthController. Kind 1 builds a RecordingInput
 * from a Recording and submits it for a user.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.rest.data.Recording
import com.symerex.platform.guide.dto.RecordingInput
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.functions.Supplier

class DeferredTask : Supplier<Any> {

    /**
     * 0 for the login constructor and 1 for the recording constructor; get() treats any value
     * other than 0 as the recording job.
     */
    val kind: Int
    val text: String?
    val source: Any?
    val option: Any?
    val extra: Any?

    constructor(text: String?, context: Context?, profileManager: ProfileManager, authController: AuthController?) {
        kind = 0
        this.text = text
        this.source = context
        this.option = profileManager
        this.extra = authController
    }

    constructor(recording: Recording?,
                postRollDuration: String?,
                doNotDelete: Boolean?,
                userId: String?) {

        kind = 1
        this.source = recording
        this.text = postRollDuration
        this.option = doNotDelete
        this.extra = userId
    }

    override fun get(): Any {
        val self = extra

        return when (kind) {
            0 -> {
                // These casts are non-nullable, so kind 0 needs a non-null Context and
                // AuthController even though the constructor accepts nulls.
                val context = source as Context
                val profileManager = option as ProfileManager
                val authController = self as AuthController
                buildLoginSequence(text, context, profileManager, authController)
            }

            else -> {
                val recording = source as Recording
                // Likewise needs a non-null Recording and userId, or the cast throws when get()
                // runs.
                val userId = self as String
                val input = RecordingInput()

                if (StringUtils.hasText(DeviceUtils.getDeviceId(AppManager.appContext!!))) {
                    input.client_device_id = DeviceUtils.getDeviceId(AppManager.appContext!!)
                }

                if (StringUtils.hasText(recording.program_id)) {
                    input.program_id = recording.program_id
                }

                if (StringUtils.hasText(recording.id)) {
                    input.recording_id = recording.id
                }

                if (StringUtils.hasText(text)) {
                    input.post_roll_duration = text
                }

                val doNotDelete = option as Boolean?
                if (doNotDelete != null && StringUtils.allNotNull(doNotDelete)) {
                    // A supplied doNotDelete flag also clears allow_repeat_recording and
                    // carrier_confirmation_required on the input.
                    input.do_not_delete = doNotDelete
                    input.allow_repeat_recording = null
                    input.carrier_confirmation_required = null
                }

                input.recording_devices = RecordingManager.sourceTypes.map { it }

                RecordingManager.api.submitRecording(userId, input)
            }
        }
    }
}
