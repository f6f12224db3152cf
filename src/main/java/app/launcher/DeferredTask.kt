/*
 * Bundles several unrelated deferred jobs behind one RxJava Action, choosing the job by kind and
 * casting arg and param2 to whatever types that job expects. Kinds 0 to 5 and 8 each have their
 * own branch. Kinds 6, 7 and any other value fall through to run7, which hands loaded content to a
 * presenter. Nothing runs until run() is invoked, so the caller decides on which thread each job
 * executes.
 */
package app.launcher

import android.app.Activity
import android.content.ComponentName
import android.util.TimingLogger
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.PermissionFlow
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController
import com.symerex.visualseek.MobiVisualSeekProvider
import content.ContentLoadListener
import content.ContentPresenter
import app.epg.EpgScreenBinding
import io.reactivex.rxjava3.functions.Action
import model.ContentItem
import app.media.session3.PlaybackSession
import app.thumbnails.ThumbnailListener

class DeferredTask(
    val kind: Int,
    val arg: Any?,
    val param2: Any?
) :
    Action {
    override fun run() {
        when (kind) {
            0 -> {
                run2()
                return
            }
            1 -> {
                (arg as PlaybackSession).startPlayback(
                    param2 as TimingLogger?, false, false, null
                )
                return
            }
            2 -> {
                run3()
                return
            }
            3 -> {
                run4()
                return
            }
            4 -> {
                run5()
                return
            }
            5 -> {
                run6()
                return
            }
            8 -> {
                // The thumbnails around a seek position have all been fetched: the seek's listener
                // (its session's CallbackForwarder) hears that the images are downloaded.
                (arg as com.symerex.visualseek.MobiVisualSeek).callback?.onComplete()
                return
            }
            else -> {
                run7()
                return
            }
        }
    }

    private fun run2() {
        LaunchItemsManager.logDebug(
            "Updated last opened time for " + param2 as ComponentName?
        )
    }

    private fun run3() {
        // arg carries the pending seek update and param2 the listener that receives it.
        val seekResults = arg as MobiVisualSeekProvider.PendingUpdate
        val listener = param2 as ThumbnailListener
        // The reset is reported before the progress, so the listener clears its state before it
        // sees new values.
        if (seekResults.reset) {
            listener.onReset()
        }
        listener.onProgress(seekResults.progress)
        val imageUrl = seekResults.imageUrl
        if (imageUrl != null) {
            listener.onImageUrl(imageUrl)
            // Clearing the URL after delivery stops the same update object from sending it twice
            // if it is posted again.
            seekResults.imageUrl = null
        }
    }

    private fun run4() {
        // param2 must be the RecordingResultCallback to tell; arg is not used here.
        RecordingActionBase.notifyCancelled(param2 as RecordingResultCallback)
    }

    // Starts the permission flow unless one is already running.
    private fun run5() {
        val flow = arg as PermissionFlow
        // This guard stops a second run from opening the screen again while inProgress is still
        // true.
        if (flow.inProgress) {
            AppLogger.getInstance()
                .debug("O", "Permission check flow is already in progress so preventing new flow")
        } else {
            // The flag is set before the screen is shown, so a repeat run arriving meanwhile takes
            // the guard branch.
            flow.inProgress = true
            AppLogger.getInstance().debug("O", "displaying permission info screen to user")
            // Mode 1 is the default; it becomes 2 only when the stored preference is true, and a
            // missing preference reads as false.
            flow.mode = 1
            if (AppPreferences.getInstance().prefs.getBoolean("dont_ask_again_permission_mode", false)) {
                flow.mode = 2
            }
            // The activity may be null at this call.
            flow.showPermissionScreen(param2 as Activity?)
        }
    }

    private fun run6() {
        (arg as MultiViewPlaybackController).attachViewLater(
            (param2 as EpgScreenBinding).flPlayerView
        )
    }

    private fun run7() {
        ((arg as ContentLoadListener).presenter as ContentPresenter).onContentLoaded(param2 as ContentItem)
    }
}
