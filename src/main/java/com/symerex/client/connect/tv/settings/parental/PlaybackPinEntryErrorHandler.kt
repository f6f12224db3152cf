/*
 * Error callback passed to togglePinWithRetry for the playback PIN challenge. On failure it shows
 * an alert with an optional network diagnostic code, positive and negative buttons and a
 * DismissHandler of kind 4. The entered PIN is kept for PinRetryDialogListener, whose negative
 * button tries it again with a new handler of this class, so failures can repeat until one
 * succeeds or another button is chosen.
 */
package com.symerex.client.connect.tv.settings.parental

import alert.SimpleAlert
import app.details2.DismissHandler
import app.errors2.RequestTag
import com.symerex.client.rest.RestUtil

class PlaybackPinEntryErrorHandler (
    private val pinChallengeFragment: PinChallengeFragment,
    private val enteredPin: String

    ) : (Throwable) -> Unit {

    override fun invoke(throwable: Throwable) {
        val avoidDialogListener = PinRetryDialogListener(pinChallengeFragment, enteredPin)
        val dismissListener = DismissHandler(pinChallengeFragment, 4)

        // Null when no diagnostic code is found, and then the alert shows no code; a non-numeric
        // code makes toInt throw.
        val errorCode = RestUtil.diagnosticCode(throwable)?.toInt()?.let { code ->

            RequestTag("NET").apply {
                sequence = code
                recordError(throwable)
            }.buildKey()
        }

        SimpleAlert.SimpleAlertBuilder().run {
            this.titleId = 2132017642
            this.messageId = 2132018332
            setCode(errorCode)
            this.positiveButtonTextId = 2132018304
            this.negativeButtonTextId = 2132018822
            this.buttonListener = avoidDialogListener
            this.dismissListener = dismissListener
            showAlertIn(pinChallengeFragment.activity)
        }
    }
}
