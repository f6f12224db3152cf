package com.symerex.client.connect.tv.settings.parental

import alert.AlertDialogBase

class PinRetryDialogListener (
    private val pinChallengeFragment: PinChallengeFragment,
    private val enteredPin: String) : AlertDialogBase.ButtonListener {

    override fun onButtonClick(i: Int) {

        // Only button code -2 resends the same PIN. Other buttons do nothing here.
        if (i == -2) {
            pinChallengeFragment.parentalControlsUseCase.togglePinWithRetry(
                enteredPin,
                pinChallengeFragment.retryAction!!,
                PlaybackPinEntryErrorHandler(pinChallengeFragment, enteredPin))
        }
    }
}
