package com.symerex.client.connect.core.recording

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.aggregator.rest.AggregatorAPI
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.rx.BatchCache
import com.symerex.client.rest.data.ScheduledEpisode
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.vending.VendingManager
import app.recording3.RecordingDao as RecordingDatabase
import app.di2.AppComponent
import rx.Observable
import io.reactivex.rxjava3.core.Single
import rx.schedulers.Schedulers

class ScheduledEpisodeLoader(
    val recordingDatabase: RecordingDatabase
   ,val authController: AuthController
   ,val aggregatorApi: AggregatorAPI
   ,val profileManager: ProfileManager
   ,val vendingManager: VendingManager
   ,val sharedPrefsManager: SharedPrefsManager
) {
    var isLoading: Boolean = false
    var isLoaded: Boolean = false
    var batchCache: BatchCache<ScheduledEpisodeBatch>? = null
    val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()

    /**
     * Fetch scheduled episodes of a single series recording
     * @param seriesId Series id
     */
    fun fetchScheduledEpisodesOfSeriesRecording(seriesId: String, shouldUpdateDb: Boolean) =
        loadScheduledEpisodesForSeries(listOf(seriesId))
            .doOnSuccess { if (shouldUpdateDb) recordingDatabase.saveScheduledEpisodes(it.seriesIds, it.scheduledEpisodes) }
            .map { it.scheduledEpisodes }

    /**
     * Fetch scheduled episode for a list of series
     */
    fun loadScheduledEpisodesForSeries(seriesIds: List<String>): Single<ScheduledEpisodeBatch> {
        // The profile, token and purchased offers are read when this method is called, not when
        // the Single is subscribed.
        val profileId = profileManager.activeProfileId
        val token = authController.bearerToken
        // All series ids go out as one joined value in a single request.
        val joinedSeriesIds = AccessibilityTextJoiner.join(seriesIds)
        val joinedOfferIds = AccessibilityTextJoiner.join(vendingManager.purchasedOfferIds)
        // The batch keeps the requested seriesIds, so a save is tied to every requested series,
        // including ones with no episodes returned.
        return aggregatorApi.getScheduledSeriesRecordingEpisodes(profileId, token, joinedSeriesIds, joinedOfferIds)
            .map { ScheduledEpisodeBatch(seriesIds, it.scheduled_episode) }
    }

    /** One batch of series ids ([loadScheduledEpisodesForSeries]), as the batched episode walk (app.playback5.ActionDispatcher) loads them. */
    fun loadEpisodes(seriesIds: List<*>): Single<ScheduledEpisodeBatch> =
        loadScheduledEpisodesForSeries(seriesIds.map { it as String })

    fun loadScheduledEpisodesAsync(seriesIds: List<String>) {
        // Runs on the io scheduler. The subscription is not kept, so this load cannot be cancelled
        // from here.
        loadScheduledEpisodesForSeries(seriesIds)
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .doOnSubscribe { isLoading = true }
            .doOnSuccess { recordingDatabase.saveScheduledEpisodes(it.seriesIds, it.scheduledEpisodes) }
            .subscribe({ isLoading = false; isLoaded = true; app.browse.DeferredRunnable(this, 12).run() }, { isLoading = false })
    }

    companion object {
        /**
         * Groups the given series recordings by their series id.
         */
        fun groupBySeriesId(seriesRecordings: List<SeriesRecording>): HashMap<String, SimplifiedSeriesRecording> {
            val seriesHashMap = HashMap<String, SimplifiedSeriesRecording>()
            for (recording in seriesRecordings) {
                // Recordings with the same series_id are collected into one SimplifiedSeriesRecording. A
                // null series_id is a valid key, so all such recordings share one group.
                seriesHashMap.getOrPut(recording.series_id) { SimplifiedSeriesRecording(recording.series_id) }
                    .updateFromRecording(recording)
            }
            return seriesHashMap
        }
    }

    data class ScheduledEpisodeBatch(val seriesIds: List<String>, val scheduledEpisodes: List<ScheduledEpisode>)

    /**
     * Set while a full reload of the scheduled episodes runs: when it ends, the reload time is stored
     * (DeferredRunnable kind 12) for ScheduledUpdateConsumer to compare with the refresh interval.
     */
    var shouldSaveTimestamp: Boolean = false

    /** The preferences the reload time is kept in (the same as [sharedPrefsManager]). */
    val preferences: SharedPrefsManager
        get() = sharedPrefsManager
}
