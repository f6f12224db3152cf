/*
 * Routes an RxJava callback value into the performer's view. With mode 0, a Boolean result hides
 * progress and, when true, logs a change-pin event and reports the changed PIN. With any other
 * mode, the value is treated as an error, logged, and passed to the performer's shared error
 * handling.
 */
package com.symerex.client.connect.core.parental

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent
import io.reactivex.rxjava3.functions.Consumer

/**
 * Consumer callbacks for [ParentalControlsUseCasePerformer].
 * Mode 0 handles the result of a pin verification, any other mode handles parental control update errors.
 */
class ParentalControlsConsumer(private val performer: ParentalControlsUseCasePerformer, private val mode: Int) : Consumer<Any> {

    override fun accept(t: Any) {
        when (mode) {
            0 -> {
                // A null or false result only hides the progress indicator.
                val isPinRequired = t as Boolean?
                performer.viewInterface.hideProgress()
                if (isPinRequired == true) {
                    AppLogger.getInstance().logEvent(PinEnteredEvent("change pin", true))
                    performer.viewInterface.onPinChanged()
                }
            }
            else -> {
                val error = t as Throwable
                AppLogger.getInstance().logError(ParentalControlsUseCasePerformer.TAG, "Error while updateParentalControl ${error.localizedMessage}")
                performer.viewInterface.hideProgress()
                performer.handlePerformerError(error)
            }
        }
    }
}
