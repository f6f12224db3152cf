package com.symerex.client.connect.core.util

import alert.AlertDialogBase
import android.content.DialogInterface
import app.di.ActionDispatcher
import app.echo.EchoIPChecker
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.rest.WhatIsMyIPAPI
import io.reactivex.rxjava3.core.CompletableEmitter
import io.reactivex.rxjava3.core.CompletableOnSubscribe
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.SingleOnSubscribe
import io.reactivex.rxjava3.functions.Action

/**
 * The buttons of a recording error dialog (RecordingErrorHandler2): the confirming button runs the
 * retry [action] when the failed action can be tried again; the others only close the dialog.
 *
 * Made with a [target] (second constructor) it is also a source (and kind 4 a consumer, see [accept]):
 * - kind 8 (BlackoutPipelineFunction kind 6, its only user): the title step of an HPT ad tile, a
 *   Single of the tile whose title counts as available when its title image was loaded;
 * - kind 11 (EchoIPChecker's network listener): the echo-IP check, a Completable that asks the
 *   backend for the device's public IP address and keeps it in the checker.
 */
class CallbackAdapter(private val action: Action?, private val kind: Int) : AlertDialogBase.ButtonListener,
    com.symerex.client.connect.core.parental.CustomPinEditTextView.OnPinEnteredListener,
    SingleOnSubscribe<Any>, CompletableOnSubscribe,
    com.symerex.client.connect.core.recording.RecordingResultCallback, io.reactivex.rxjava3.functions.Consumer<Any> {

    /** What the source kinds and the PIN-entry kind work on (null for the dialog buttons). */
    private var target: Any? = null

    constructor(target: Any, kind: Int) : this(null as Action?, kind) {
        this.target = target
    }

    /** A PIN typed on the screen: kind 9 is the confirm-PIN screen's second entry. */
    override fun onPinEntered(pin: String?) {
        when (kind) {
            9 -> (target as com.symerex.client.connect.tv.settings.parental.ConfirmPinFragment).onPinConfirmed(pin)
            else -> throw IllegalStateException("No PIN entry of kind $kind")
        }
    }

    override fun onButtonClick(which: Int) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            action?.run()
        }
    }

    /**
     * The result of a recording action: kind 20 (ManageRecordingsFragment2's deleted-recordings
     * list) reloads the screen's recordings after a success; kind 21 (RecordKeyController's record
     * key) hands the result on to the row's callback.
     */
    override fun onResult(result: Int, error: String?, subscriptionSuccess: Boolean) {
        when (kind) {
            20 -> if (subscriptionSuccess) {
                (target as app.recording.series.ManageRecordingsFragment2).recordingsViewModel.refreshAllRecordings()
            }
            21 -> (target as com.symerex.client.connect.core.recording.RecordingResultCallback).onResult(result, error, subscriptionSuccess)
            else -> throw IllegalStateException("No recording result of kind $kind")
        }
    }

    /** Kind 4 (RecordingsSeeAllActivity's recording changes): a recording changed, so the page reloads its list when it resumes. */
    override fun accept(value: Any) {
        when (kind) {
            4 -> (target as com.symerex.client.connect.mobile.recordings.RecordingsSeeAllActivity).needsReload = true
            else -> throw IllegalStateException("No consumer of kind $kind")
        }
    }

    /** Kind 8: emits the tile, its title available once its title image was loaded. */
    override fun subscribe(emitter: SingleEmitter<Any>) {
        val tile = target as CtaUiModel
        tile.isTitleAvailable = tile.titleImageLoaded
        emitter.onSuccess(tile)
    }

    /** Kind 11: the public IP check; the checker is verifying until the answer or the error comes. */
    override fun subscribe(emitter: CompletableEmitter) {
        val checker = target as EchoIPChecker
        checker.verifying = true
        // The path's carrier/product/version is the placeholder that the connector's CarrierProductInterceptor fills, as in every other call.
        AppManager.dependencies.getServiceFactory().getNewService(WhatIsMyIPAPI::class.java)!!
            .getEchoIp("{carrierproductversion}")
            .subscribe({ response ->
                checker.ip = response.ipAddress
                checker.verifying = false
                AppLogger.getInstance().info("EchoIPChecker", "IP verified.")
                emitter.onComplete()
            }, { error ->
                checker.verifying = false
                ActionDispatcher(emitter, 24).accept(error)
            })
    }
}
