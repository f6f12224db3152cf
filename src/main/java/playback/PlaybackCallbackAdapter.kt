/*
 * Bundles several unrelated callbacks into one class so that a single object can serve as an HDMI
 * listener, a recording-result callback, a dialog button listener or an Rx consumer. The untyped
 * handler and data fields are cast differently on each path. Kind selects the branch in accept and
 * onButtonClick, while onHdmiStateChanged and onResult ignore it. The accept paths resume or
 * restart playback, start playback from a looked-up program and recording, or update device info.
 * The HDMI path blocks presentation displays, or schedules and cancels a delayed player action on
 * Fire TV.
 */
package playback

import alert.AlertDialogBase
import alert.ErrorAlert
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.view.Display
import android.view.View
import android.view.ViewGroup
import app.browse.SwitchRunnable
import io.reactivex.rxjava3.core.Completable
import app.errors2.RequestTag
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import app.launcher.DeferredAction
import app.player2.BasePlayer
import app.player2.ContentProgress
import app.playback5.PlaybackHelper
import app.recording.series.SeriesRecordingActionHandler
import io.reactivex.rxjava3.schedulers.Schedulers
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.context.DeviceInfo
import com.symerex.client.connect.core.log.event.context.EventContext
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.media.playback.PlaybackHDMIListener
import com.symerex.client.connect.core.recording.RecordingResultCallback as RecordActionCallback
import com.symerex.client.connect.core.recording.RecordingActionRunnable
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.HDMIListener
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.connect.mobile.playback.MobilePlaybackFragment
import com.symerex.client.connect.mobile.recordings.ExtraTimeDialogFragment
import com.symerex.client.connect.mobile.recordings.MobileRecordingActionPresenter
import com.symerex.client.connect.tv.MediaResumer
import com.symerex.client.mediaengine.VideoView
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.functions.Functions
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import java.util.concurrent.TimeUnit

/**
 * Shared callback implementation; [kind] selects what the multi-purpose callbacks do.
 */
class PlaybackCallbackAdapter(@JvmField val kind: Int, @JvmField val handler: Any?, @JvmField val data: Any?) : HDMIListener.Callback, RecordActionCallback,
    AlertDialogBase.ButtonListener , Consumer2<Any> {

    /**
     * Kind 4 expects a MediaResumer handler and UserExperienceModel data. Kind 5 expects a
     * MobilePlaybackFragment handler and the current Recording as data. Any other kind expects a
     * Context handler and DeviceInfo data, with o as a nullable Boolean.
     */
    override fun accept(o: Any) {
        when (kind) {
            4 -> {
                val program = o as ProgramData
                val controller = handler as MediaResumer
                // A program whose id is empty is not resumed; instead, playback is restarted
                // through a new PlaybackHelper built from the resumer's navigation and screen.
                if (StringUtils.isNotEmpty(program.id)) {
                    controller.resume(ContentDataMapper.fromProgram(program), data as UserExperienceModel)
                } else {
                    PlaybackHelper(controller.navigation, controller.screen).restartPlayback(false)
                }
            }
            5 -> {
                val result = o as Result2<*>
                val fragment = handler as MobilePlaybackFragment
                // An error result only notifies the fragment. A success must carry a Pair of
                // ProgramData and Recording, and any other shape throws at the casts.
                if (result is Result2.Error) {
                    fragment.onProgramLoadFailed()
                } else {
                    val success = result as Result2.Success<*>
                    val pair = success.value as Pair<*, *>
                    val program = pair.first as ProgramData
                    val recording = pair.second as Recording
                    val currentRecording = data as Recording
                    val currentRange = RecordingUtils.getRecordingTimeRange(currentRecording)
                    val programRange = RecordingUtils.getRecordingTimeRange(recording)
                    // offset into the program, never negative
                    val offset = Math.max(0L, currentRange.endTime - programRange.startTime)
                    val contentData = ContentDataMapper.fromProgram(program)
                    val progress = ContentProgress(contentData)
                    progress.offset = offset
                    progress.startOver = true
                    progress.fromRecording = true
                    val configuration = fragment.playbackConfiguration
                    val uri: Uri
                    try {
                        // If the URI cannot be built, the exception is logged and the method
                        // returns without marking the fragment as start-over or starting playback.
                        uri = MediaPlaybackHelper.getPlaybackUri(progress)
                    } catch (e: IllegalArgumentException) {
                        AppLogger.getInstance()
                            .error("MobilePlaybackFragment", "exception in getting uri to startPlayback: {}", e)
                        return
                    }
                    if (progress.startOver) {
                        fragment.isStartOver = true
                    }
                    fragment.startPlayback(uri, configuration)
                }
            }
            else -> {
                val info = data as DeviceInfo
                // Casting to a nullable Boolean lets a null value pass through to updateDeviceInfo
                // unchanged.
                val enabled = o as Boolean?
                EventContext.updateDeviceInfo(handler as Context, info, enabled)
            }
        }
    }

    /**
     * Handler must be a BasePlayer and data a PlaybackHDMIListener. The method reads the video
     * display and HDMI state, logs them, and then takes at most one of three branches.
     */
    override fun onHdmiStateChanged() {
        val playerBase = handler as BasePlayer
        val hdmiListener: HDMIListener = data as PlaybackHDMIListener
        val videoContainer = playerBase.playerSource.view as ViewGroup
        // Only a VideoView container yields a view. Any other ViewGroup leaves view and display
        // null, which forces externalContent to false and skips both Fire TV branches.
        val view: View? = if (videoContainer is VideoView) videoContainer else null
        val display: Display? = view?.display
        val hdmiOut = hdmiListener.isHdmiConnected()
        // All four conditions must hold. For example, a valid display in STATE_ON with HDMI
        // disconnected gives false.
        val externalContent = display != null && display.isValid && display.state == Display.STATE_ON && hdmiOut
        if (display == null) {
            AppLogger.getInstance().debug("BasePlayer", "display is null")
        } else {
            AppLogger.getInstance().debug("BasePlayer", "\nvideo surface display is valid == " + display.isValid + "\nvideo display state == " + display.state + "\nvideo is a presentation display == " + (display.flags and Display.FLAG_PRESENTATION) + "\nhdmi out == " + hdmiOut)
        }
        // Off Fire TV, output to a presentation display stops playback and shows a media error
        // alert. The terminated flag lets stopPlayback2 run only once per player, but the alert is
        // shown on every callback that reaches this branch.
        if (externalContent && !AppManager.isFireTV()) {
            // externalContent already guarantees a non-null display here, so the fallback of 0 is
            // never used.
            if (((display?.flags ?: 0) and Display.FLAG_PRESENTATION) > 0) {
                AppLogger.getInstance().debug("BasePlayer", "blocking external display")
                AppLogger.getInstance().info("BasePlayer", "blockExternalDisplay() calling terminate()")
                if (!playerBase.terminated) {
                    playerBase.terminated = true
                    AppLogger.getInstance().info("g", "terminate() calling stopPlayback()")
                    playerBase.stopPlayback2()
                }
                val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.MEDIA_ERROR)
                builder.titleId = 2132017739
                builder.messageId = 2132017738
                val tag = RequestTag("MED")
                tag.sequence = 1
                builder.code = tag.buildKey()
                builder.categoryOverride = "NONE"
                builder.showAlert()
            }
        } else if (!externalContent && AppManager.isFireTV() && view != null && view.isAttachedToWindow) {
            val observer = BasePlayer.completionObserver
            if (observer != null) {
                DisposableHelper.dispose(observer)
            }
            val completable: Completable = Completable.complete()
            BasePlayer.completionObserver = completable.delay(15L, TimeUnit.SECONDS, Schedulers.computation())
                .subscribeWith(CallbackCompletableObserver(Functions.ON_ERROR_MISSING, SwitchRunnable(playerBase, 3)))
        } else if (externalContent && AppManager.isFireTV() && view != null && view.isAttachedToWindow) {
            val observer = BasePlayer.completionObserver
            if (observer != null) {
                DisposableHelper.dispose(observer)
            }
        }
    }

    /**
     * The in-progress flag is cleared before forwarding, so it is reset even when data holds no
     * callback to receive the result.
     */
    override fun onResult(result: Int, recordingId: String?, showMessage: Boolean) {
        val rasHandler= handler as SeriesRecordingActionHandler
        rasHandler.recordingInProgress = false
        val callback= data as RecordActionCallback?
        callback?.onResult(result, recordingId, showMessage)
    }

    override fun onButtonClick(button: Int) {
        when(kind ){
            // Kind 2 expects a RecordingActionRunnable handler and DeferredAction data. The
            // positive button runs the recording action, the negative button runs the deferred
            // action, and any other button does nothing.
            2->
            {
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    val scrh= handler as RecordingActionRunnable
                    scrh.run()
                }
                if (button == DialogInterface.BUTTON_NEGATIVE) {
                    val afterAction= data as DeferredAction
                    afterAction.run()
                }
            }
            else-> {
                // Every other kind expects a MobileRecordingActionPresenter handler, and only the
                // positive button shows the ExtraTimeDialogFragment held in data.
                val fragd= handler as MobileRecordingActionPresenter
                if (button == DialogInterface.BUTTON_POSITIVE) {
                    fragd.showScreen(data as ExtraTimeDialogFragment)
                }
            }
        }
    }
}
