/*
 * Base for fullscreen TV dialogs: onCreate sets the theme, each resume reports the title through
 * the presenter, and dismissal notifies the target's picker.
 */
package app.screens

import android.content.DialogInterface
import android.os.Bundle
import app.recording.series.ChannelPickerCallback
import app.ui.util.TrackedFragmentDialog
import com.symerex.client.connect.tv.ResumeCallback
import com.symerex.client.connect.tv.TvControllerFragment

abstract class BaseTvDialogFragment : TrackedFragmentDialog(), StatsListener {

    var presenter: ResumeCallback? = null
    var dismissTarget: ChannelPickerCallback? = null

    /**
     * Override to force this Dialog to be fullscreen
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    final override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissTarget?.picker?.onDismissed()
        // Cleared so a repeated dismiss does not notify the same picker twice.
        dismissTarget = null
    }

    override fun onResume() {
        super.onResume()
        // The presenter must be a TvControllerFragment or the cast throws; a null presenter skips
        // tracking.
        presenter?.run {
            (this as TvControllerFragment).trackScreen(this@BaseTvDialogFragment.title)
        }
    }
}
