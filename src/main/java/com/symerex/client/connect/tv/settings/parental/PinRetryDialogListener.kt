/*
 * Button listener for the retry alert that PlaybackPinEntryErrorHandler shows. The negative button
 * resends the same PIN through togglePinWithRetry with a new error handler, so another failure
 * shows the alert again.
 */
package com.symerex.client.connect.tv.settings.parental

import alert.AlertDialogBase
import android.content.DialogInterface

class PinRetryDialogListener (
    private val pinChallengeFragment: PinChallengeFragment,
    private val enteredPin: String) : AlertDialogBase.ButtonListener {

    override fun onButtonClick(i: Int) {

        // Only the negative button resends the same PIN. Other buttons do nothing here.
        if (i == DialogInterface.BUTTON_NEGATIVE) {
            pinChallengeFragment.parentalControlsUseCase.togglePinWithRetry(
                enteredPin,
                pinChallengeFragment.retryAction!!,
                PlaybackPinEntryErrorHandler(pinChallengeFragment, enteredPin))
        }
    }
}
