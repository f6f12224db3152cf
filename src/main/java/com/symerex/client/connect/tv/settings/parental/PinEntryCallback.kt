/*
 * One class serves both as the PIN-entered listener of the playback PIN challenge and as the
 * button listener of the PIN alerts. For the challenge, the entered PIN goes to the use case. For
 * alerts, eventType selects the action: 1, from showErrorDialog, clears the typed PIN, and any
 * other value, such as 2 from the confirm screen's mismatch alert, goes back.
 */
package com.symerex.client.connect.tv.settings.parental

import alert.AlertDialogBase
import com.symerex.client.connect.core.parental.CustomPinEditTextView

class PinEntryCallback (
    private val parentFragment : PinFragmentBase,
    private val eventType : Int
        ) : CustomPinEditTextView.OnPinEnteredListener, AlertDialogBase.ButtonListener {

    /**
     * The parent must be a PinChallengeFragment, and both the PIN and retryAction must be
     * non-null, or this throws.
     */
    override fun onPinEntered(str: String?) {
        val playPinFrag = parentFragment as PinChallengeFragment
        playPinFrag.controlsInterface?.showProgress()
        // When the PIN is shown, the check runs through togglePinWithRetry with an error handler
        // that can resend the same PIN; otherwise it only verifies and notifies.
        if (playPinFrag.pinVisible) {
            playPinFrag.parentalControlsUseCase
                .togglePinWithRetry(str!!, playPinFrag.retryAction!!,
                    PlaybackPinEntryErrorHandler(playPinFrag, str))
        } else {
            playPinFrag.parentalControlsUseCase.verifyPinAndNotify(str!!, playPinFrag.retryAction!!)
        }
    }

    override fun onButtonClick(i: Int) {
        when (eventType) {
            1 -> {
                val confirmPinFrag = parentFragment
                // Clears the entry so the user can type again; the button index i is not
                // consulted.
                confirmPinFrag.pinEntryView.setText("")
            }
            else -> {
                val confirmPinFrag = parentFragment as ConfirmPinFragment
                confirmPinFrag.uiInterface!!.goBack(true)
            }
        }
    }
}
