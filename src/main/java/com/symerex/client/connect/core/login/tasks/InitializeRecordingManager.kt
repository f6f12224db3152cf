/*
 * Sets up the shared recording state at launch by filling the static fields of RecordingManager.
 * These are storage, an API service, an index of stored recordings, a repository and a schedule
 * loader. A client-config flag picks the repository type, and update observation is wired only
 * when ClientUtils allows it. A background refresh is then started for the active profile. The
 * task completes without waiting for that refresh, and an empty profile id fails the task instead.
 */
package com.symerex.client.connect.core.login.tasks

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingRepository as LegacyRecordingRepository
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.ScheduledEpisodeLoader as RecordingScheduleManager
import com.symerex.client.connect.core.recording.ScheduledUpdateConsumer as RecordingUpdatesConsumer
import com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler
import com.symerex.client.connect.core.recording.ProgressiveRecordingRepository as V5RecordingRepository
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.util.StringUtils
import com.symerex.client.util.ThrowableFormatter
import com.symerex.client.vending.VendingManager
import remote.RecordingApiService
import app.resources.LogHelper as ResourceHelper

class InitializeRecordingManager(
    private val recordingManager: RecordingManager,
    private val authController: AuthController,
    private val profileManager: ProfileManager,
    private val recordingsRefreshPolicyHandler: RecordingsRefreshPolicyHandler,
    private val sharedPrefsManager: AppPreferences,
    context: Context
) : SequencerTask(context) {
  override fun execute() {
    val dependencies = AppManager.dependencies
    val guideServices = AppManager.network.serviceManager.guideServices
    val recordingStorage = dependencies.component.recordingStorageProvider.get()
    ResourceHelper.getString(2132018656)
    val useRecordingEndpointV53 = AppManager.dependencies.clientConfig.getBoolean("use_recording_endpoint_v5_3")
    val api = dependencies.restServiceFactory.get().getNewService(AggregatorAPI::class.java) as AggregatorAPI
    val appProfileManager = dependencies.profileManager
    val vendingManager = VendingManager.getInstance()

    // Set up the shared recording state
    RecordingManager.recordingsLoaded = true
    RecordingManager.useRecordingEndpointV53 = useRecordingEndpointV53
    // Must be assigned before the index and repository below, because they read it back from
    // RecordingManager.
    RecordingManager.recordingStorage = recordingStorage
    RecordingManager.api = RecordingApiService(guideServices, authController, appProfileManager)
    RecordingManager.recordingIndex = RecordingManager.indexRecordings(RecordingManager.recordingStorage.getStoredRecordings())
    // When use_recording_endpoint_v5_3 is true the progressive repository is used, otherwise the
    // legacy one. Both share the api and storage set just above.
    RecordingManager.repository = if (useRecordingEndpointV53) {
      V5RecordingRepository(RecordingManager.api, RecordingManager.recordingStorage)
    } else {
      LegacyRecordingRepository(RecordingManager.api, RecordingManager.recordingStorage)
    }
    // The schedule loader gets the AggregatorAPI built in execute, not RecordingManager.api.
    RecordingManager.scheduleManager = RecordingScheduleManager(
        RecordingManager.recordingStorage, authController, api, appProfileManager, vendingManager, sharedPrefsManager
    )
    if (ClientUtils.shouldObserveRecordingUpdates()) {
      RecordingManager.repository.observeUpdates().subscribe(RecordingUpdatesConsumer.INSTANCE)
    }

    val profileId = profileManager.activeProfileId
    // Recordings are tied to the active profile, so an id that StringUtils reports as empty fails
    // the task instead.
    if (StringUtils.isNotEmpty(profileId)) {
      AppLogger.getInstance().info(TAG, "refreshing recordings")
      // Runs on the IO scheduler. doOnError logs the failure, and the empty error handler in
      // subscribe then stops it from going further. On success, onRecordingsRefreshed syncs
      // watched state.
      recordingsRefreshPolicyHandler.refreshIfStale("launch_sequence", true)
          .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
          .doOnError { error: Throwable ->
            AppLogger.getInstance().error(TAG, "Error refreshing recordings: $error")
            AppLogger.getInstance().error(TAG, ThrowableFormatter.format(error))
          }.subscribe({ onRecordingsRefreshed(this) }, { })
      // Called right after the refresh is started, so later tasks may run before it finishes.
      taskComplete()
    } else {
      taskError(Throwable("Error initializing recording manager - invalid profile id"))
    }
  }

  override fun isCompleted(): Boolean {
    // execute sets recordingsLoaded at its start, so this is true once execute has run, or at any
    // time when recordings are disabled.
    return !FeatureFlags.enableRecordings || RecordingManager.recordingsLoaded
  }

  companion object {
    private const val TAG = "InitializeRecordingManagerTask"

    private fun onRecordingsRefreshed(task: InitializeRecordingManager) {
      AppLogger.getInstance().info(TAG, "Recordings refreshed!")
      // Reached only when the refresh succeeds, so watched state is never synced after a failed
      // refresh.
      task.recordingsRefreshPolicyHandler.syncWatchedState()
    }
  }
}
