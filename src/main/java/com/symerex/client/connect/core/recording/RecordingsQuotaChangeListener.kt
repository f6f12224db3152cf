/*
 * Picks its behavior from methodId and from the type that owner is cast to. An owner or value of
 * the wrong type throws ClassCastException at the cast.
 */
package com.symerex.client.connect.core.recording

import android.content.DialogInterface
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.MobiErrorException
import alert.AlertDialogBase
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Shared consumer and dialog button listener.
 *
 * With [methodId] 0 the [owner] is a [RecordingActionHandler.ActionFlags] that gets flagged on error,
 * otherwise the [owner] is a [RecordingsRefreshPolicyHandler] and quota changes are handled.
 * As a button listener the [owner] is the [Action] run on the positive button.
 */
class RecordingsQuotaChangeListener(
    val owner: Any, val methodId: Int
) : Consumer<Any>, AlertDialogBase.ButtonListener {
    override fun accept(value: Any) {
        when (methodId) {
            0 -> (owner as RecordingActionHandler.ActionFlags).flag = true
            else -> {
                val quota = value as QuotaChange
                val recordingsRefreshHandler = owner as RecordingsRefreshPolicyHandler
                // On a downgrade, unless the loader state is "in_progress", it clears all local
                // recordings, series recordings and scheduled episodes and starts a reload on the
                // io scheduler, skipping the reload while connectivity is recovering. The return
                // then skips the upgrade check. While loading is in progress, a downgrade falls
                // through to that check.
                if (quota.quotaChangeType == QuotaChangeType.DOWNGRADE) {
                    val recordingManager = recordingsRefreshHandler.recordingManager
                    val loaderState = recordingManager.programSource.state
                    if (loaderState != "in_progress") {
                        recordingManager.recordingStorage.deleteAllRecordings()
                        recordingManager.recordingStorage.deleteAllSeriesRecordings()
                        recordingManager.recordingStorage.deleteAllScheduledEpisodes()
                        if (!recordingsRefreshHandler.connectivity.isRecovering) {
                            recordingManager.programSource.load()
                                .onErrorResumeNext(MobiErrorException.translateHttpExceptionCompletable3())
                                .subscribeOn(Schedulers.io())
                                .subscribe({}, RecordingConsumers.REFRESH_POLICY_ERROR)
                        }
                        return
                    }
                }
                // The upgraded-from-zero preference is written only for an unapplied upgrade from
                // ZERO quota while no refresh is pending. This code only ever sets it to true.
                if (quota.quotaChangeType == QuotaChangeType.UPGRADE && quota.previousQuotaType == QuotaType.ZERO
                    && !recordingsRefreshHandler.pendingRefresh && !quota.applied) {
                    AppPreferences.getInstance().editor.apply {
                        putBoolean("quota_upgraded_from_zero", true)
                        apply()
                    }
                }
            }
        }
    }

    override fun onButtonClick(dismissalCode: Int) {
        // The cast runs before the button check, so a non-Action owner throws for every button,
        // not only the positive one.
        val positiveButtonCallback = owner as Action
        if (dismissalCode == DialogInterface.BUTTON_POSITIVE) {
            positiveButtonCallback.run()
        }
    }
}
