/*
 * Keeps locally stored scheduled episodes in step with series recordings. accept takes a
 * SeriesRecordingUpdate holding existing and latest recordings. An empty latest list clears the
 * store. Once the configured interval has passed since the saved timestamp, every non-repeat
 * series is reloaded; otherwise only series that were added, removed or changed are deleted or
 * reloaded. subscribeOrEmpty moves an observable's subscription to the IO scheduler.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.util.TimeUtils

class ScheduledUpdateConsumer(private val mOpCode: Int) : io.reactivex.rxjava3.functions.Consumer<Any> {

    companion object {

        @JvmStatic
        fun subscribeOrEmpty(observable: io.reactivex.rxjava3.core.Observable<*>?): io.reactivex.rxjava3.core.Observable<*> {
            // A null observable becomes an empty one, so callers can always chain. Otherwise
            // subscription moves to io.reactivex.rxjava3.schedulers.Schedulers.io().
            return observable?.subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io()) ?: io.reactivex.rxjava3.core.Observable.empty<Any>()
        }

        @JvmField
        val UPDATE_HANDLER = ScheduledUpdateConsumer(0)
        @JvmField
        val LIST_HANDLER = ScheduledUpdateConsumer(1)

        /** The series-updates consumer (UPDATE_HANDLER), under the name the login set-up subscribes it by. */
        @JvmField
        val INSTANCE = UPDATE_HANDLER
    }

    override fun accept(argument: Any) {
        when (mOpCode) {
            0 -> {
                val updates = argument as SeriesRecordingUpdate
                val existing = updates.existing
                val latest = updates.latest

                val loader = RecordingManager.scheduledEpisodeLoader
                val dao = loader.recordingDatabase

                // When nothing is scheduled any more, every stored episode is deleted and the
                // existing list is not consulted.
                if (latest.isEmpty()) {
                    dao.deleteAllScheduledEpisodes()
                } else run {
                    val curTime = TimeUtils.now()
                    // A missing timestamp reads as 0, so the difference equals the current time
                    // and a full reload follows unless the interval is larger.
                    val lastUpdate = loader.sharedPrefsManager.sharedPreferences.getLong("scheduled_episodes_update_timestamp", 0)
                    val interval = loader.clientConfig.getLong("scheduled_recordings_refresh_interval")
                    // Reload everything once the refresh interval has passed, otherwise only the changed series
                    if (curTime - lastUpdate >= interval) {
                        // Full reloads set this flag to true and partial ones set it to false,
                        // before loading starts, so the loader knows which kind of load is
                        // running.
                        loader.shouldSaveTimestamp = true
                        // Series that allow repeat recording are left out, and toSet removes
                        // duplicate series ids before loading.
                        val latestFiltered = latest.filterNotNull().filter { !it.allow_repeat_recording }
                        val latestMapped = latestFiltered.map { it.series_id }
                        loader.loadScheduledEpisodesAsync(latestMapped.toSet().toList())
                    } else {
                        loader.shouldSaveTimestamp = false
                        val existingFiltered = existing.filterNotNull().filter { !it.allow_repeat_recording }
                        val existingMap = ScheduledEpisodeLoader.groupBySeriesId(existingFiltered)
                        val latestFiltered = latest.filterNotNull().filter { !it.allow_repeat_recording }
                        val latestMap = ScheduledEpisodeLoader.groupBySeriesId(latestFiltered)
                        val changed = ArrayList<String>()
                        val deleted = ArrayList<String>()
                        // Example: existing {A, B} and latest {B, C}. A is absent from latest, so
                        // it is deleted. B is reloaded only if its channelIds or repeat flag
                        // differ. C is still left in latestMap after the removals, so it is added
                        // to changed as a new series.
                        for ((key, value) in existingMap) {
                            // Removing each match leaves only the series that are new in latestMap
                            // once the loop ends.
                            val recording = latestMap.remove(key)
                            when {
                                recording == null -> deleted.add(key)
                                value.channelIds != recording.channelIds || value.allowRepeatRecording != recording.allowRepeatRecording -> changed.add(key)
                            }
                        }
                        changed.addAll(latestMap.keys)
                        if (!deleted.isEmpty()) {
                            // Deletions run before the reload, and each call is skipped when its
                            // list is empty.
                            dao.removeScheduledEpisodesForSeriesIds(deleted.toList())
                        }

                        if (!changed.isEmpty()) {
                            loader.loadScheduledEpisodesAsync(changed.toList())
                        }
                    }
                }
            }
        }
    }
}
