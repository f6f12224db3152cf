/*
 * Subscribes, at construction, to the recording manager's scheduleSeries stream, but only when
 * recordings are enabled and RecordingManager.quotaType is ZERO; values go to SessionRunnable(4)
 * and errors to UsageSummaryErrorHandler. The subscription lives as long as the ViewModel and is
 * disposed in onCleared.
 */
package com.symerex.client.connect.tv.settings

import androidx.lifecycle.ViewModel

import app.content2.SessionRunnable

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.QuotaType
import com.symerex.client.connect.core.recording.RecordingManager

import io.reactivex.rxjava3.disposables.Disposable

class RecordingQuotaViewModel() : ViewModel() {
    private val recordingManager: RecordingManager = AppManager.dependencies.recordingManager
    val profileManager: ProfileManager = AppManager.dependencies.profileManager
    val loginController: LoginController = AppManager.dependencies.loginController

    /**
     * Stays null when the init condition fails; onCleared works in both cases.
     */
    private var quotaSubscription: Disposable? = null

    init {
        quotaSubscription?.dispose()
        if (FeatureFlags.enableRecordings && RecordingManager.quotaType == QuotaType.ZERO) {

            quotaSubscription =
                recordingManager.scheduleSeries().subscribe(
                    SessionRunnable(4), UsageSummaryErrorHandler
                )
        }
    }


    override fun onCleared() {
        super.onCleared()
        quotaSubscription?.dispose()
        // Dropped after disposal so the finished Disposable is no longer referenced.
        quotaSubscription = null
    }
}
