/*
 * Pauses and resumes recording loading for a RecordingsRefreshPolicyHandler as the app moves
 * between background and foreground, working directly on the handler's disposables and markers.
 * While logged in, backgrounding disposes the quota, refresh, watched and polling subscriptions
 * and pauses the program source. Foregrounding always re-subscribes the quota listener; while
 * logged in, it also forces a recording refresh, resumes the program source and restarts polling.
 * Both methods store the session marker last.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.lifecycle.AppLifecycleListener as LifecycleListener
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginStatus

class RecordingsLifecycleListener(val owner: RecordingsRefreshPolicyHandler) :
    LifecycleListener {

    override fun onBackground(globalCacheFlushed: Boolean) = owner.run {
        if (loginController.loginStatus == LoginStatus.LoggedIn) {
            AppLogger.getInstance()
                .debug(RecordingsRefreshPolicyHandler.REFRESH_TAG, "app backgrounded, pause recording loader")
            subscription?.dispose()
            refreshObserver?.dispose()
            watchedSubscription?.dispose()
            if (RecordingManager.recordingsLoaded) {
                recordingManager.programSource.pause()
                // fails if the episode loader was not initialized yet
                RecordingManager.scheduledEpisodeLoader
            }
            pollingSubscription?.dispose()
        }
        lastForegroundMarker = lifecycle.getSessionMarker()
    }

    override fun onForeground(globalRefreshPerformed: Boolean, dataRefreshed: Boolean) = owner.run {
        // Disposing first keeps a still-live subscription from leaving two quota listeners
        // attached.
        subscription?.dispose()
        subscription = RecordingManager.recordingChanges.subscribe(quotaListener)
        if (loginController.loginStatus == LoginStatus.LoggedIn) {
            // pendingRefresh is true only if the marker now differs from the one stored when the
            // app went to the background. The quota listener skips its upgrade flag while it is
            // true.
            pendingRefresh = lifecycle.getSessionMarker() != lastForegroundMarker
            AppLogger.getInstance()
                .debug(RecordingsRefreshPolicyHandler.REFRESH_TAG, "app foregrounded, resume recording loader")
            refreshObserver?.dispose()
            refreshObserver =
                recordingManager.queueRecordingRefresh(forceRefresh = true)
                    .subscribe({}, RecordingConsumers.REFRESH_POLICY_ERROR)
            if (RecordingManager.recordingsLoaded) {
                recordingManager.programSource.resume()
                // fails if the episode loader was not initialized yet
                RecordingManager.scheduledEpisodeLoader
            }
            startPolling()
        }
        lastForegroundMarker = lifecycle.getSessionMarker()
    }
}
