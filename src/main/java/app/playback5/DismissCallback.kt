/*
 * Runs one dismiss reaction per dialog, chosen by `kind`, and `owner` must be the type that kind
 * expects or the cast fails. Kind 0 forgets the playback fragment's active dialog, 1 runs the
 * recording error handler's optional dismiss action, and 2 finishes the details screen's activity.
 * Kind 3 deselects the legal personal-information entry, 4 opens PIN creation, and any other kind
 * reports a PIN change to the activity.
 */
package app.playback5

import android.content.DialogInterface
import app.epg.LegalViewHolder
import app.pin.ConfirmPinActivity
import com.symerex.client.connect.core.recording.RecordingErrorHandler2
import com.symerex.client.connect.mobile.recordings.MovieRecordingDetailsFragment
import com.symerex.client.connect.tv.settings.legal.LegalFragment
import com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment
import com.symerex.client.connect.tv.settings.parental.CreatePinFragment
import io.reactivex.rxjava3.functions.Action

class DismissCallback(val owner: Any, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(anInterface: DialogInterface) {
        when (this.kind) {
            0 -> {
                (owner as BackgroundPlaybackFragment).activeDialog = null
            }
            1 -> {
                // When no action is set, dismissing does nothing.
                val onDismissAction: Action? = (owner as RecordingErrorHandler2).onDismissAction
                onDismissAction?.run()
            }
            2 -> {
                val activity = (owner as MovieRecordingDetailsFragment).getActivity()
                // Nothing happens when the fragment is no longer attached to an activity.
                activity?.finish()
            }
            3 -> {
                val legalView: LegalViewHolder = (owner as LegalFragment).legalView
                legalView.legalPersonalInformation.setSelected(false)
            }
            4 -> {
                (owner as ConfirmPinFragment)
                        .uiInterface!!
                        .showFragment(CreatePinFragment(), true)
            }
            else -> {
                (owner as ConfirmPinActivity).onPinChanged()
            }
        }
    }
}
