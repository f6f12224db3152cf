/*
 * Runs parental-control PIN operations against the model and reports their progress, success and
 * errors to the view; callers must set both before any call. Each operation starts an RxJava
 * subscription whose results arrive on the main thread. Verify, reset and the plain toggle send
 * failures through handlePerformerError, which chooses the view callback and analytics event by
 * error code. The two toggle methods share performTogglePin and the inProgress flag, so a toggle
 * requested while another is running is ignored.
 */
package com.symerex.client.connect.core.parental

import app.browse.SwitchRunnable
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.PinEnteredEvent
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.rest.MobiErrorException
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer

/**
 * Parental Controls Use case performer.
 * Encapsulates parental control business logic.
 */
class ParentalControlsUseCasePerformer {

    lateinit var viewInterface: ParentalControlsView

    lateinit var model: ParentalControlsModel

    /**
     * Only the toggle path sets this, and it clears it on completion or error; verifyPin and
     * resetParentalPin leave it untouched.
     */
    private var inProgress = false

    /**
     * Used to update parentalControls and perform callback closure on relevant events.
     * Analytic event is logged.
     *
     * @param pin             - pin number
     * @param successCallback - closure to perform on successful update
     * @param onError         - closure to perform on error
     * @param logEventOnSuccess - closure to set data for logging Analytics event on success.
     */
    private fun performTogglePin(pin: String, successCallback: Action, onError: (Throwable) -> Unit, logEventOnSuccess: () -> Unit): Disposable {
        inProgress = true
        viewInterface.showProgress()

        // Holds the verification result so the completion handler can tell a verified PIN from a
        // rejected one, since both end as a plain completion.
        var verified = false
        return model.verifyPin(pin)
                .flatMapCompletable { result ->
                    verified = result
                    // A rejected PIN skips the rating update and completes at once, so progress is
                    // hidden but no success callback or event runs.
                    if (result) model.updateParentalControlRating()
                    else Completable.complete()
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    inProgress = false
                    viewInterface.hideProgress()
                    if (verified) {
                        logEventOnSuccess()
                        successCallback.run()
                    }
                }, Consumer(onError))
    }

    /**
     * Success goes to ParentalControlsConsumer in mode 0, which hides progress and reports a
     * changed PIN only when the result is true.
     */
    fun verifyPin(pin: String): Disposable {
        viewInterface.showProgress()
        return model.verifyPin(pin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ParentalControlsConsumer(this, 0), { error ->
                    viewInterface.hideProgress()
                    handlePerformerError(error)
                })
    }

    /**
     * Runs verification on the io scheduler without showing progress; an invalid PIN triggers no
     * callback, and only errors reach the view.
     */
    fun verifyPinAndNotify(pin: String, pinEntrySuccessCallback: Action): Disposable {
        return model.verifyPin(pin)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ isPinValid ->
                    if (isPinValid) pinEntrySuccessCallback.run()
                }, { error ->
                    handlePerformerError(error)
                })
    }

    /**
     * Used to update parentalControls and perform callback closure on relevant events.
     * Analytic event is logged.
     *
     * @param pin             - pin number
     * @param togglePinCallback - closure to perform on successful update
     */
    fun togglePin(pin: String, togglePinCallback: Action): Disposable? = if (!inProgress) performTogglePin(pin, togglePinCallback, { error ->
        inProgress = false
        // togglePin returns null without subscribing while another toggle runs; on failure it
        // clears the flag and progress before logging and handling the error.
        viewInterface.hideProgress()
        logTogglePinError(error)
        handlePerformerError(error)
    }, { logPinEntered(true, "toggle pin") }) else null

    /**
     * Works like togglePin, but the subscription is not returned and errors go to onRetry instead
     * of handlePerformerError; with a null onRetry an error is only logged.
     */
    fun togglePinWithRetry(pin: String, togglePinCallback: SwitchRunnable, onRetry: ((Throwable) -> Unit)?) {
        if (!inProgress) performTogglePin(pin, togglePinCallback, { error ->
            inProgress = false
            viewInterface.hideProgress()
            logTogglePinError(error)
            onRetry?.invoke(error)
        }, { logPinEntered(true, "toggle pin") })
    }

    fun resetParentalPin(currentPin: String): Disposable {
        viewInterface.showProgress()
        // The model is read once here, so the deferred reset uses the model set at call time even
        // if the field is reassigned before subscription.
        val currentModel = model

        return Completable.defer { currentModel.resetParentalPin(currentPin) }
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    viewInterface.hideProgress()
                    viewInterface.onPinChanged()
                }, { error ->
                    viewInterface.hideProgress()
                    handlePerformerError(error)
                })
    }

    /**
     * Error code AM-110, compared ignoring case, triggers onAuthenticationError; any other
     * MobiErrorException is shown as a general error, and both cases log an ErrorEvent with a
     * localized message, while other throwables are only shown.
     */
    fun handlePerformerError(error: Throwable) {
        if (error is MobiErrorException) {
            val errorCode = error.errorCode
            val dictionary = AppManager.dependencies.getLocalizedStrings()
            if ("AM-110".equals(errorCode, ignoreCase = true)) {
                viewInterface.onAuthenticationError()
                AppLogger.getInstance().logEvent(ErrorEvent(errorCode, dictionary.getString(R.string.str_account_error), "Authentication Error", errorCode,
                        AppLogger.getInstance().currentScreen))
            } else {
                viewInterface.showError(error)
                AppLogger.getInstance().logEvent(ErrorEvent(errorCode, dictionary.getString(R.string.str_something_went_wrong), "System Error",
                        AppLogger.getInstance().currentScreen))
            }
        } else {
            viewInterface.showError(error)
        }
    }

    private fun logTogglePinError(error: Throwable) {
        if (error is MobiErrorException) {
            AppLogger.getInstance().logInfo(TAG, "Error while performsTogglePin. Error details: ${error.errorDetail} Error code: ${error.errorCode}")
        } else {
            AppLogger.getInstance().logInfo(TAG, "Error while performsTogglePin. ${error.localizedMessage}")
        }
    }

    private fun logPinEntered(isSuccess: Boolean, source: String) {
        AppLogger.getInstance().logEvent(PinEnteredEvent(source, isSuccess))
    }

    companion object {
        const val TAG: String = "ParentalControlsUseCasePerformer"
    }

}
