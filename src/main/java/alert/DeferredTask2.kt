/*
 * Holds three untyped values and a selector and carries out one of two actions when run. Kind 0
 * shows an alert again with its profile function and completion runnable. Kind 1 calls a DRM
 * session listener with an exception, using the window index and media period id from an event
 * dispatcher.
 */
package alert

import androidx.emoji2.text.DefaultEmojiCompatConfig
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.text.EmojiCompatInitializer
import androidx.emoji2.text.FontRequestEmojiCompatConfig
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManagerFunction
import java.util.concurrent.ThreadPoolExecutor

/** Runnable whose behaviour is selected by [kind]. */
class DeferredTask2(val first: Any?, val second: Any?, val third: Any?, val kind: Int) : Runnable {
    /**
     * kind 0 re-shows an alert, kind 1 forwards a DRM error.
     */
    override fun run() {
        // Any other kind makes run do nothing.
        when (kind) {
            0 -> {
                val alertPresenter: AlertPresenter = first as AlertPresenter
                val profileManagerFunction = second as ProfileManagerFunction
                // The alert is shown again only while the profile manager reports that the user is
                // not in home.
                if (!AppManager.dependencies.getProfileManager().isUserInHome) {
                    alertPresenter.show(profileManagerFunction, third as Runnable)
                }
            }
            1 -> {
                val eventDispatcher = first as DrmSessionEventListener.EventDispatcher
                // The window index and media period id are read when run executes, not when the
                // task is built.
                val windowIndex = eventDispatcher.windowIndex
                val listener = second
                val error = third as Exception
                (listener as DrmSessionEventListener).onDrmSessionManagerError(windowIndex, eventDispatcher.mediaPeriodId, error)
            }
        }
    }
}
