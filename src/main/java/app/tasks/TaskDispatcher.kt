/*
 * Posts one of several unrelated actions to a handler as a single Runnable, choosing the action by
 * selector. Each case casts target and payload to the types it needs, so a mismatched pair throws
 * ClassCastException inside run. The largest case pins an inline container's row in a leanback
 * grid and detaches the view. It sets the enabled flag and contentId on the CymeVanModule, and
 * TaskRunner mode 7 later reads and resets those values when it reattaches. Any selector without
 * its own case falls through to the audio-track deselect.
 */
package app.tasks

import actions.ClickAction
import android.graphics.Typeface
import android.net.Uri
import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.VerticalGridView
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.inline.SimpleInlineContainer
import com.symerex.client.connect.core.log.RetaEvent
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.recording.RecordingResultCallback as RecordActionCallback
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.mobile.menu.MenuLayout
import androidx.core.content.res.ResourcesCompat
import app.cymevan.CymeVanModule
import app.cymevan.ScrollToBottomTask
import playback2.AudioTrackDialog
import playback.StreamPlayer

/**
 * Generic Runnable to be passed as an argument to a handler's post method. Executing this Runnable
 * calls a method of target object passing given arguments.
 */
class TaskDispatcher(val selector: Int, val target: Any?, val payload: Any?) :
  Runnable {
    override fun run() {
        // Selectors 1, 3 and 4, and any value outside those listed, reach the else branch.
        when (selector) {
            0 -> (target as HeaderInterceptor).handleEvent(payload as RetaEvent)
            2 ->
                (target as ResourcesCompat.FontCallback).onFontRetrieved(payload as Typeface)
            5 ->
                for (listener in (target as StreamPlayer).dataListeners) {
                    // Every listener receives the same array instance, so changes one listener
                    // makes are visible to those after it.
                    listener.onData(payload as ByteArray)
                }
            6 -> {
                val cymeVan = target as CymeVanModule
                // A null payload makes case 6 do nothing at all.
                val container: SimpleInlineContainer? = payload as SimpleInlineContainer?
                if (container != null) {
                    // If no fragment or grid is available, grid handling is skipped, but the
                    // container is still detached below.
                    val fragment: androidx.leanback.app.RowsSupportFragment? = cymeVan.fallbackCallback.get() as RowsSupportFragment?
                    val mainGridView: VerticalGridView? = fragment?.verticalGridView
                    if (mainGridView != null) {
                        val viewHolder: RecyclerView.ViewHolder? = mainGridView.findContainingViewHolder(container.view)
                        if (viewHolder != null) {
                            // Focus movement now scrolls per item; TaskRunner mode 7 sets it back
                            // to aligned scrolling.
                            mainGridView.setFocusScrollStrategy(BaseGridView.FOCUS_SCROLL_ITEM)
                            // enabled is only set true when this run moves the grid off NO_EDGE,
                            // which tells TaskRunner mode 7 to restore it later.
                            if (mainGridView.windowAlignment == BaseGridView.WINDOW_ALIGN_NO_EDGE) {
                                cymeVan.enabled = true
                                mainGridView.windowAlignment = BaseGridView.WINDOW_ALIGN_BOTH_EDGE
                            }
                            // For example, with a 1080-pixel display and an item bottom at 1300,
                            // the item overflows by 220 pixels.
                            val displayHeight = mainGridView.resources.displayMetrics.heightPixels
                            val itemView: View = viewHolder.itemView
                            if (itemView.bottom > displayHeight) {
                                if (cymeVan.enabled) {
                                    // When enabled, the scroll is deferred to a ScrollToBottomTask
                                    // on the module's handler instead of happening now.
                                    cymeVan.handler.post(
                                        ScrollToBottomTask(mainGridView, viewHolder, displayHeight)
                                    )
                                } else {
                                    // Scrolls by exactly the overflow, which is 220 pixels in the
                                    // example above.
                                    mainGridView.smoothScrollBy(0, itemView.bottom - displayHeight, null)
                                }
                            }
                            // User scrolling is locked after the item is brought into view;
                            // TaskRunner mode 7 unlocks it.
                            mainGridView.setScrollEnabled(false)
                        }
                    }
                    val callback = cymeVan.callback
                    if (callback != null) {
                        // Records which content is detached; TaskRunner mode 7 clears this back to
                        // null when it reattaches.
                        cymeVan.contentId = cymeVan.contentData.id
                        callback.detachView(container)
                    }
                }
            }
            7 ->
                LoginController.retryHsnGenericFailureAlert(
                    target as LoginController,
                    payload as ClickAction
                )
            8 ->
                RecordingActionBase.notifyCancelled(payload as RecordActionCallback)
            9 ->
                (target as MenuLayout).profileSwitcher.switchProfile(payload as String)
            else -> {
                val binder = target as AudioTrackDialog
                // The range covers every index of the model's track list; an empty list yields an
                // empty range.
                AudioTrackDialog.deselectRange(
                    payload as RecyclerView,
                    binder.audioTrackModel.tracks.indices
                )
            }
        }
    }
}
