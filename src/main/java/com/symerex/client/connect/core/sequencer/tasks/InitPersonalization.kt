/*
 * Moves personalization onto the user's model and syncs Recents before reporting completion. Guest
 * mode skips the sync, and a failed sync is logged and then treated as success. isCompleted
 * compares the active model with the guest model, so it turns true once the switch has taken
 * effect.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.ThrowableFormatter
import app.personalization.PersonalizationModelProxy as RecentsManager

/**
 * A [SequencerTask] that switches the underlying Personalization model to the user's and
 * synchronizes the user's Recents.
 */
class InitPersonalization(
    val prefsModelProxy: RecentsManager,
    context: Context) : SequencerTask(context) {

    val TAG = "InitPersonalizationTask"

    /** The log tag (DispatchRunnable kind 11 logs the finished sync under it). */
    val tag: String get() = TAG

    /**
     * Switches the underlying model to the user's and synchronizes Recents.
     */
    override fun execute() {
        // When switchModel returns false nothing else runs and taskComplete is not called from
        // here.
        if (prefsModelProxy.switchModel(context)) {
            AppLogger.getInstance().debug(TAG, "Switched Underlying Personalization Model to User's.")
            // Null marks guest mode, which completes at once below; onErrorComplete makes a sync
            // error end as normal completion after it is logged.
            val oneTimeUpdate = if (AppManager.isGuestMode()) null else prefsModelProxy.syncRecents().toCompletable()
                .doOnError { e ->
                    AppLogger.getInstance().error(TAG, "Failed to synchronize Recents:" + e.message)
                    AppLogger.getInstance().error(TAG, ThrowableFormatter.format(e))
                }.onErrorComplete()

            if (oneTimeUpdate == null) {
                taskComplete()
                return
            }

            oneTimeUpdate.subscribe(
                {
                    taskComplete()
                },
                { error ->
                    AppLogger.getInstance().error(TAG, "Personalization Data Model failed to sync with taskError: {}", error.localizedMessage)
                    AppLogger.getInstance().error(TAG, ThrowableFormatter.format(error))
                    taskComplete()
                })
        }
    }

    override fun isCompleted(): Boolean {
        // Kotlin's != calls equals, so any active model not equal to the guest model counts as
        // completed.
        return prefsModelProxy.activeModel != prefsModelProxy.guestModel
    }
}
