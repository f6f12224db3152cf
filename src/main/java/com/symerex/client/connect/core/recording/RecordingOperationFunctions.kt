package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.MobiRestUtility
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.rest.data.RecordingMaster
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.platform.guide.dto.RecordingInput
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Function
import retrofit2.HttpException
import java.util.concurrent.Callable

/**
 * The request of one recording action on a program (RecordingManager.performProgramRecording):
 * the program, the user's recording of it (none for "create"), the post-roll duration and the
 * keep-until-deleted choice, each sent only when given. Calling it builds the request; the
 * returned Single sends it when subscribed.
 */
class RecordingManagerCallable(
    private val program: ProgramData,
    private val recordingId: String?,
    private val postRollDuration: String?,
    private val doNotDelete: Boolean?,
    private val action: String
) : Callable<Single<Recording>> {

    override fun call(): Single<Recording> {
        val input = RecordingInput()
        val deviceId = DeviceUtils.getClientDeviceId(AppManager.getAppContext()!!)
        if (StringUtils.isNotEmpty(deviceId)) {
            input.client_device_id = deviceId
        }
        if (StringUtils.isNotEmpty(program.id)) {
            input.program_id = program.id
        }
        if (StringUtils.isNotEmpty(recordingId)) {
            input.recording_id = recordingId
        }
        if (StringUtils.isNotEmpty(postRollDuration)) {
            input.post_roll_duration = postRollDuration
        }
        // As in SaveRecordingCallable: keeping the recording clears the repeat and carrier flags.
        if (doNotDelete == true) {
            input.do_not_delete = true
            input.allow_repeat_recording = null
            input.carrier_confirmation_required = null
        }
        input.recording_devices = ArrayList(RecordingManager.sourceTypes)
        return RecordingManager.api.submitRecording(action, input)
    }
}

/**
 * Sends a recording request (the Single that a DeferredTask or RecordingManagerCallable built) and
 * applies the recording the backend answers to the local store for [action]. An answer without an
 * id stands for [recording] itself, as sent.
 */
class RecordingResponseMapper(
    private val recording: Recording?,
    private val action: String
) : Function<Any, SingleSource<Recording>> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(request: Any): SingleSource<Recording> =
        (request as Single<Recording>).doOnSuccess { answer ->
            val stored = if (StringUtils.isNotEmpty(answer.id) || recording == null) answer else recording
            RecordingManager.modifyLocalRecording(stored, action, stored.delete_on_hold)
        }
}

/**
 * The same for a program's recording: the answer is stored for [action]; without an answer id the
 * stored recording [recordingId] of [program] is the one the action applies to.
 */
class RecordingMapperFunction(
    private val action: String,
    private val recordingId: String?,
    private val program: ProgramData
) : Function<Any, SingleSource<Recording>> {

    @Suppress("UNCHECKED_CAST")
    override fun apply(request: Any): SingleSource<Recording> =
        (request as Single<Recording>).doOnSuccess { answer ->
            val stored = if (StringUtils.isNotEmpty(answer.id)) answer
            else RecordingManager.getRecording(recordingId ?: "") ?: RecordingUtils.getRecordingForProgram(program.id)
            RecordingManager.modifyLocalRecording(stored, action, stored?.delete_on_hold ?: false)
        }
}

/** After a recording action succeeded: logs it, tells the delete listeners and publishes the changed content. */
class RecordingCompletionAction(
    private val recording: Recording,
    private val action: String
) : Action {

    override fun run() {
        RecordingManager.logRecordingEvent(action)
        RecordingManager.notifyDeleteListeners(action, recording)
        RecordingManager.contentUpdates.onNext(ContentDataMapper.fromRecording(recording))
    }
}

/** The same after an action on a program's recording ([recordingId], none for "create"). */
class ProgramRecordingCompletionAction(
    private val recordingId: String?,
    private val program: ProgramData,
    private val action: String
) : Action {

    override fun run() {
        RecordingManager.logRecordingEvent(action)
        val recording = RecordingManager.getRecording(recordingId ?: "") ?: RecordingUtils.getRecordingForProgram(program.id)
        RecordingManager.notifyDeleteListeners(action, recording)
        RecordingManager.contentUpdates.onNext(ContentDataMapper.fromRecording(recording, program))
    }
}

object RecordingErrorResumers {

    /** A failed recording request: the backend's error answer becomes a MobiErrorException, other failures pass unchanged. */
    @JvmField
    val RECORDING_OPERATION: Function<Throwable, CompletableSource> = Function { error ->
        if (error is HttpException) Completable.error(MobiRestUtility.convertHttpException(error)) else Completable.error(error)
    }
}
