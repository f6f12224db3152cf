/*
 * Forwards a dialog's dismissal to one of several targets picked by the integer dispatchMode,
 * casting the untyped mDispatchTo to the type that mode expects before calling it. Target and mode
 * are fixed in the constructor and must match, or onDismiss throws on the cast.
 */
package alert

import android.content.DialogInterface
import app.playback5.BackgroundPlaybackFragment
import com.symerex.client.connect.core.recording.RecordingErrorHandler2
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.mobile.MainActivity
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.tv.settings.SettingsFragment

/**
 * Listener class used to forward DialogInterface.OnDismissListener
 * events to the caller.
 *
 */
class DismissDispatcher(val mDispatchTo: Any?, val dispatchMode: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(di: DialogInterface) {
        when (dispatchMode) {

            DISPATCH_ERROR_LISTENER -> {
                val mTarget = mDispatchTo as ErrorAlert
                mTarget.errorListener.onErrorDismissed(mTarget.errorType)
            }

            DISPATCH_VOID_RUNNABLE -> {
                // The cast allows null, so a null target makes the dismissal a no-op, while a
                // target of another type still throws.
                val mTarget = mDispatchTo as Runnable?
                mTarget?.run()
            }

            DISPATCH_ALERT_PRESENTER -> {
                val mTarget = mDispatchTo as AlertPresenter
                // The presenter's shown flag is cleared before the close-app broadcast is sent.
                mTarget.shown = false
                ClientUtils.sendCloseAppBroadcast()
            }

            DISPATCH_PLAYBACK_OVERLAY -> {
                val mTarget = mDispatchTo as BackgroundPlaybackFragment
                // Clean up the popup instance
                mTarget.activeDialog = null
            }

            DISPATCH_RECORDING_ERROR_HANDLER -> {
                val mTarget = mDispatchTo as RecordingErrorHandler2
                mTarget.onDismissAction?.run()
            }

            DISPATCH_MANAGE_RECORDINGS_FRAGMENT -> {
                val mTarget = mDispatchTo as ManageRecordingsFragment
                // as? yields null for a detached fragment or a host other than MainActivity, and
                // then nothing happens; otherwise the pager returns to its first page.
                val mainActivity = mTarget.activity as? MainActivity
                mainActivity?.viewPager?.setCurrentItem(0)
            }

            else -> {
                val mTarget = mDispatchTo as SettingsFragment
                // Every mode without a branch ends here; profileEntry must be non-null or the !!
                // throws.
                val profileEntry = mTarget.profileEntry!!
                profileEntry.isSelected = false
            }
        }
    }

    companion object {
        private const val DISPATCH_ERROR_LISTENER = 0
        private const val DISPATCH_VOID_RUNNABLE = 1
        private const val DISPATCH_ALERT_PRESENTER = 2
        private const val DISPATCH_PLAYBACK_OVERLAY = 3
        private const val DISPATCH_RECORDING_ERROR_HANDLER = 4
        private const val DISPATCH_MANAGE_RECORDINGS_FRAGMENT = 5
    }
}
