/*
 * Sends logged events to the server by one of two routes, chosen by the result of
 * eventStore.insert. When insert returns false, the event waits in RoomEventStore and a timer
 * later calls flush, which drains NEW rows in batches, marks them PUBLISHING, publishes them, and
 * then deletes them or resets them to NEW. When insert returns true, the event goes into the
 * in-memory recentEvents queue and a coroutine publishes it directly. Both routes share
 * storeSucceeded, which store calls overwrite and which ends both publishing loops. Failed
 * publishes are reported through postOnErrorEvent, at most once per MIN_ERROR_GAP_MS.
 */
package com.symerex.client.reta.logger

import android.util.Base64
import app.binders.TaggedDispatcher
import app.errors.ErrorCodes
import logging.ClickHandler
import app.reta.EventPipeline
import scheduling.RxSchedulers
import com.symerex.client.reta.android.store.EventStatus
import com.symerex.client.reta.android.store.RoomEventStore
import com.symerex.client.reta.android.store.StoredEvent
import com.symerex.client.reta.error.RetaOperation
import com.tivo.kmm.reta.api.EpgChannel
import com.tivo.kmm.reta.connection.EventConnection
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.disposables.Disposable
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import model.RetaEvent

class NetworkLogger(
    private val eventStore: RoomEventStore,
    private val connection: EventConnection,
    private val config: EventPipeline,
    private val maxStoreSize: Int,
    private val postOnErrorEvent: (Int, Int, Int, String) -> Unit,
) : ClickHandler {
    /**
     * logEvent caps this queue at MAX_RECENT_EVENTS by polling the head before each add, and
     * clears it whenever an insert returns false.
     */
    val recentEvents = TaggedDispatcher(24)
    /**
     * Holds the last store-call result. logEvent sets it from insert, and flush sets it from
     * record calls; while it is true the flush loop stops and the direct push keeps running.
     */
    var storeSucceeded = false
    /**
     * A new coroutine is launched into each of these job fields only when the one stored there is
     * no longer active.
     */
    var publishMessagesJob: Job? = null
    var publishEventJob: Job? = null
    /**
     * flush sets this before launching and the flush coroutine clears it on exit; the flush loop
     * runs only while it is true.
     */
    var publishPending = false
    /**
     * This is the pending delayed flush from logEvent. It is disposed when logEvent reschedules
     * and when a flush run ends.
     */
    var flushTimer: Disposable? = null

    /**
     * The flush coroutine writes this on Dispatchers.IO and logEvent reads it to size the next
     * flush delay.
     */
    @Volatile
    var lastPublishTime = 0L

    /**
     * This is set before posting, so a post that throws still starts a new gap.
     */
    @Volatile
    var lastErrorTime = 0L

    private fun createErrorEvent(response: EpgChannel) {
        synchronized(this) {
            config.logger?.logTrace("inside createErrorEvent")
            val currentTime = System.currentTimeMillis()
            // For example, with the last error at 1,000,000 ms and now at 1,200,000 ms, the
            // 200,000 ms gap is within 300,000 and the error is dropped.
            if (currentTime - lastErrorTime <= MIN_ERROR_GAP_MS) {
                config.logger?.logTrace("Last Error Event was recently created !!!")
                return
            }
            try {
                lastErrorTime = currentTime
                if (response.isException) {
                    // An exception name missing from the map gives "00", which parses to 0; a
                    // mapped value that fails toInt is caught below.
                    val internalCode = ErrorCodes.exceptionCodes[response.exceptionName] ?: "00"

                    // Exception responses pass -1 in the status-code slot.
                    postOnErrorEvent(
                        response.errorCode,
                        internalCode.toInt(),
                        -1,
                        encodeDescription(response.exceptionName + " :: " + response.message),
                    )
                } else {
                    // Other failures pass -1 as the internal code and forward the HTTP status.
                    postOnErrorEvent(
                        response.errorCode,
                        -1,
                        response.statusCode,
                        encodeDescription(response.message),
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // Truncates the description and encodes it as unpadded URL-safe Base64
    private fun encodeDescription(description: String): String {
        // A 250-character description becomes its first 197 characters plus "...", which is
        // exactly 200 characters.
        val truncated = if (description.length > DESCRIPTION_MAX_LENGTH) {
            description.substring(0, DESCRIPTION_MAX_LENGTH - 3) + "..."
        } else {
            description
        }
        return Base64.encodeToString(
            truncated.toByteArray(),
            Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP,
        )
    }

    override fun flush() {
        // publishPending is set before taking the lock, so a flush loop that is already running
        // keeps draining.
        if (eventStore.pendingCount() > 0) {
            publishPending = true

            synchronized(this) {
                // The check and launch happen under the lock, so two flush calls cannot both start
                // a job.
                if (publishMessagesJob?.isActive == true) {
                    config.logger?.logTrace("Publish Event :: Do nothing as Job is already active")
                    return
                }

                publishMessagesJob = CoroutineScope(Dispatchers.IO).launch {
                    // The loop ends when there is nothing pending, when publishPending was
                    // cleared, or once a store call has returned true.
                    while (publishPending && (0 < eventStore.pendingCount()) && !storeSucceeded) {
                        val events: MutableList<StoredEvent> = ArrayList()
                        val envelop: MutableList<RetaEvent> = ArrayList()

                        // drain existing messages from store, limit by batch size
                        events.addAll(
                            eventStore.database.eventDao().getEvents(config.batchSize, EventStatus.NEW.value)?.toList()
                                ?: emptyList(),
                        )
                        config.logger?.debug("RetaSDK", "number of events fetched from store:${events.size}")
                        // Each row that decodes is marked PUBLISHING so the next NEW fetch skips
                        // it; a row that fails to decode is deleted so it is not fetched again.
                        events.forEach {
                            try {
                                envelop.add(
                                    kotlinx.serialization.json.Json.decodeFromString(
                                        RetaEvent.serializer(),
                                        it.eventString,
                                    ),
                                )
                                // Store calls run only while storeSucceeded is false; once one
                                // returns true, the remaining calls in this batch are skipped.
                                if (!storeSucceeded) {
                                    storeSucceeded =
                                        eventStore.recordOperationWithStatus(
                                            RetaOperation.UPDATE_NEW_PUBLISH,
                                            listOf(it),
                                            EventStatus.PUBLISHING,
                                        )
                                }
                            } catch (e: Exception) {
                                if (!storeSucceeded) {
                                    storeSucceeded =
                                        eventStore.recordOperation(
                                            RetaOperation.DELETE_FAIL_TO_DESERIALIZE,
                                            listOf(it),
                                        )
                                }
                            }
                        }

                        // If no row decoded, nothing is published and the loop fetches again.
                        if (envelop.isNotEmpty()) {
                            val response = connection.publish(envelop)
                            config.logger?.logTrace("publish status of events : ${response.success}")
                            // on a successful transmission, delete this entry
                            if (response.success) {
                                // This deletes the whole fetched batch, including rows already
                                // removed for failing to decode.
                                if (!storeSucceeded) {
                                    storeSucceeded =
                                        eventStore.recordOperation(RetaOperation.DELETE_SUCCESS_POST_TO_SERVER, events)
                                }
                                // The pause spaces out successive batch sends.
                                delay(WAIT_REPORT_BATCH_SEND_MS)

                                // on a failed transmission, move this entry in new list
                            } else {
                                // report the failure as an error event
                                createErrorEvent(response)
                                // On failure the batch goes back to NEW, so a later flush retries
                                // it.
                                if (!storeSucceeded) {
                                    storeSucceeded =
                                        eventStore.recordOperationWithStatus(
                                            RetaOperation.UPDATE_PUBLISH_NEW,
                                            events,
                                            EventStatus.NEW,
                                        )
                                }
                                delay(WAIT_REPORT_BATCH_SEND_MS)
                            }

                            // cancel only marks the job; break leaves the loop, and the cleanup
                            // lines below have no suspension point, so they still run.
                            if (storeSucceeded || !response.success) {
                                cancel(CancellationException("Cancelling Push Event Job"))
                                break
                            }
                        }
                    }

                    // The finish time restarts the flush window used by logEvent.
                    lastPublishTime = System.currentTimeMillis()
                    flushTimer?.dispose()
                    flushTimer = null
                    publishPending = false
                }
            }
        }
    }

    /**
     * Persists Event to event store, so that they will be published to server
     */
    override fun logEvent(event: RetaEvent) {
        // serialise message
        val queuedMessage = Json.encodeToString(RetaEvent.serializer(), event)

        // if we hit the cap, start throwing away older events
        if (eventStore.eventCount() > maxStoreSize) {
            // A failed delete is only logged, and the insert still goes ahead.
            try {
                eventStore.database.eventDao().deleteOldest()
            } catch (e: Exception) {
                eventStore.logger?.logError("RetaSDK", e.toString())
            }
        }
        config.logger?.logTrace("Adding to Store :: $queuedMessage")
        // The insert result also decides which publishing route this event takes.
        storeSucceeded = eventStore.insert(queuedMessage)
        if (!storeSucceeded) {
            // schedule the flush. we reschedule it each time if goes off too early
            flushTimer?.dispose()
            flushTimer = null

            // For example, with flushIntervalMs of 30 the window is 30,000 ms; if the last publish
            // was 10,000 ms ago, remainingTime is 20,000. The value is clamped, so a clock behind
            // lastPublishTime gives the full window.
            val eventCount = eventStore.pendingCount()
            val msSinceLastPublishTime = min(max(System.currentTimeMillis() - lastPublishTime, 0L), config.flushIntervalMs.toLong() * 1000)
            val remainingTime = max(0L, config.flushIntervalMs.toLong() * 1000 - msSinceLastPublishTime)
            config.logger?.debug("RetaSDK", "Event count is $eventCount and delay is $remainingTime millis")
            // If a full batch is already pending, the flush fires with no delay.
            val delay = if (eventCount < config.batchSize) remainingTime else 0L
            flushTimer =
                Single.timer(delay, TimeUnit.MILLISECONDS, RxSchedulers.subscribeScheduler)
                    .observeOn(RxSchedulers.observeScheduler)
                    .subscribe({
                        flush()
                    }) { config.logger?.logError("RetaSDK", it.toString()) }
            // Events taking this route are dropped from the direct-push queue.
            recentEvents.queue.clear()
        } else {
            // Polling first keeps the queue at no more than MAX_RECENT_EVENTS entries.
            if (recentEvents.queue.size >= MAX_RECENT_EVENTS) recentEvents.queue.poll()
            recentEvents.queue.add(event)
            // The running job will still send this event, because its loop keeps polling the
            // queue.
            if (publishEventJob?.isActive == true) {
                config.logger?.logTrace("Publish Event :: Do nothing as Job is already active")
                return
            }
            publishEventJob = CoroutineScope(Dispatchers.IO).launch {
                var response: EpgChannel? = null
                // The loop keeps going while no publish has happened yet or the last one
                // succeeded.
                while (response == null || response.success) {
                    if (recentEvents.queue.isEmpty()) {
                        return@launch
                    }
                    // If storeSucceeded has turned false, the job stops and leaves the queue as it
                    // is.
                    if (storeSucceeded) {
                        val envelop: MutableList<RetaEvent> = ArrayList()
                        // return@repeat only ends the current iteration; later iterations see the
                        // empty queue and do nothing.
                        repeat(config.batchSize) {
                            if (recentEvents.queue.isEmpty()) {
                                return@repeat
                            } else {
                                recentEvents.queue.poll()?.let { envelop.add(it) }
                            }
                        }
                        // If nothing was taken, response is unchanged and the next pass returns on
                        // the empty queue.
                        if (envelop.isNotEmpty()) {
                            config.logger?.logTrace("Direct push to server event count : ${envelop.size}")
                            response = connection.publish(envelop)
                            if (response.success) {
                                config.logger?.logTrace("Publish Event :: Direct push to server Success")
                            }
                        }
                    } else {
                        return@launch
                    }
                }
                // This point is reached only after a failed publish, which is reported subject to
                // the error gap.
                response?.let { createErrorEvent(it) }
                config.logger?.logTrace("Publish Event :: Direct push to server failed")
                cancel(CancellationException("Failed to Pushed!"))
            }
        }
    }

    private companion object {
        private const val MAX_RECENT_EVENTS = 100
        private const val WAIT_REPORT_BATCH_SEND_MS = 500L
        /**
         * 300,000 ms is five minutes.
         */
        private const val MIN_ERROR_GAP_MS = 300000L
        private const val DESCRIPTION_MAX_LENGTH = 200
    }
}
