package app.recording.series

import android.content.Context
import playback.PlaybackCallbackAdapter
import app.screens.ContentSource
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingActionBase as RecordingListeners
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.ResumeCallback
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.schedulers.Schedulers

class SeriesRecordingActionHandler(context: Context, uiFragmentInterface: ContentSource, uiActionHandler: ResumeCallback) : RecordingProvider(context, uiFragmentInterface, uiActionHandler) {
    /** An SingleObserver reference for an RxSingle while retrieving the content details.  */
    var recordingObserver: ConsumerSingleObserver<ContentData>? = null
    /** Set once a series recording has been started, cleared on release.  */
    var recordingInProgress = false

    /**
     * Begins the initialization of the series recording flow. If recordings are disabled or an
     * initialization step is already in progress, this request is ignored.
     *
     * @param contentData A [ContentData] containing the required title and episode for the series recording
     * @param listener    A [RecordingResultCallback] to notify of the success or failure
     */
    fun startSeriesRecording(contentData: ContentData, listener: RecordingResultCallback?) {
        // While a recording is being started, later calls are ignored. The flag is cleared once its
        // action reports a result, when the lookup fails, or by dispose().
        if (!FeatureFlags.enableRecordings || recordingInProgress) {
            return
        }
        recordingInProgress = true
        // Disposes any earlier lookup before replacing it.
        recordingObserver?.let { DisposableHelper.dispose(it) }
        // Details are resolved on the io scheduler and the action runs on the main thread. A
        // failure is logged and reported to the listener as a cancellation.
        recordingObserver = RecordingUtils.getFullContentData(contentData)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				Consumer { resolvedContent: ContentData -> performAction(resolvedContent, PlaybackCallbackAdapter(6, this, listener)) },
				Consumer { error: Throwable ->
					recordingInProgress = false
					RecordingErrorLogger.accept(error)
					listener?.let { RecordingListeners.notifyCancelled(it) }
				}) as ConsumerSingleObserver<ContentData>
    }

    override fun dispose() {
        // The flag is reset and the lookup disposed before the base class releases its own state.
        recordingInProgress = false
        recordingObserver?.let { DisposableHelper.dispose(it) }
        recordingObserver = null
        super.dispose()
    }

    override fun runAction(action: Int, contentData: ContentData, callback: RecordingResultCallback) {
        // Actions 1, 5, 7 and 9 are executed. Action 8 and any other value show a toast and report
        // a cancellation to the callback.
        when (action) {
            1 -> executeActionType(contentData, action, callback, null)
            5 -> executeActionType(contentData, action, callback, null)
            7 -> executeActionType(contentData, action, callback, null)
            9 -> executeActionType(contentData, action, callback, null)
            8 -> {
                val message: String = presenter!!.dictionary.getString(R.string.already_recorded)
                presenter!!.showToast(message)
                RecordingListeners.notifyCancelled(callback)
            }
            else -> {
                //Render a message.
                val message = AppManager.dependencies.getLocalizedStrings().getString(R.string.tv_message)
                presenter!!.showToast(message)
                RecordingListeners.notifyCancelled(callback)
            }
        }
    }

    companion object {
        /** Logs a failure to resolve the content details.  */
        private val RecordingErrorLogger = Consumer<Throwable> { AppLogger.getInstance().error("O", "Failed to resolve content for recording: $it") }
    }

    init {
        actionMode = 5
    }
}
