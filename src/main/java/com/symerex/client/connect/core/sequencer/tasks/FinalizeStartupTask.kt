package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * Ends the start: the session it belongs to is logged, and the time of this start is kept in the
 * preferences for the next launch.
 */
class FinalizeStartupTask(
    private val session: LifecycleTracker,
    private val preferences: AppPreferences,
    private val clientConfig: ClientConfig,
    context: Context
) : SequencerTask(context) {
    override fun execute() {
        AppLogger.getInstance().info(TAG, "Startup finished, session ${session.sessionId}")
        preferences.editor.putLong(LAST_STARTUP_TIME, System.currentTimeMillis()).apply()
        taskComplete()
    }

    companion object {
        private const val TAG = "FinalizeStartupTask"
        const val LAST_STARTUP_TIME = "last_startup_time"
    }
}
