package com.symerex.client.connect.core.media.streammanager

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.session.authorization.SessionAuthorization
import com.symerex.client.workerqueue.CallableTask
import com.symerex.client.workerqueue.SelfAwareTask
import com.symerex.client.workerqueue.WorkerQueue
import java.util.concurrent.TimeUnit
import player.PlayerStreamListener
import app.media3.PlaybackParams

/**
 * The [StreamSessionManager] acquires streaming sessions and sends heartbeats and releases
 * the sessions as the service requests.
 *
 * @properties: connection: the connection the sessions are acquired on
 *              authorization: supplies the media time and receives the session callbacks
 *              sessions: List of StreamSession instances
 */
class StreamSessionManager(
    private val connection: PlaybackParams,
    private val authorization: SessionAuthorization,
    sessions: List<StreamSession>
) {

    /**
     * Container for a StreamSession and its heartbeat task
     *
     * @properties: session: A [StreamSession] instance
     *              heartbeatTask: The heartbeat task for that session
     */
    private data class StreamSessionInfo(val session: StreamSession, val heartbeatTask: SelfAwareTask)

    /**
     * Counts acquire rounds that succeeded for every session and have not been released yet.
     * Acquire runs only when it is 0 or less and release only when it is above 0, so repeated
     * requests of either kind do nothing.
     */
    private var acquiredCount = 0

    /**
     * Each session gets one heartbeat task, built once and reused for every reschedule, so
     * cancelling it always reaches that session's pending heartbeat.
     */
    private val sessions: List<StreamSessionInfo> = sessions.map {
        val heartbeatTask = SelfAwareTask(getWorkerQueue()) { task -> heartbeat(it, task) }
        StreamSessionInfo(it, heartbeatTask)
    }

    private val acquireTask: CallableTask<Unit, StreamSession.Status>
    private val releaseTask: CallableTask<Unit, Unit>

    init {
        this.acquireTask = CallableTask<Unit, StreamSession.Status>(getWorkerQueue()) {
            AppLogger.get().debug(TAG, "Running acquire sessions task ($acquiredCount)")
            // With an empty session list this stays Success(null) and the round still counts as
            // acquired. Otherwise it holds the last session's result, so the reported sessionId
            // comes from the last session.
            var status: StreamSession.Status = StreamSession.Status.Success(null)

            if (acquiredCount <= 0) {
                AppLogger.get().debug(TAG, "Acquiring all sessions")
                for (sessionInfo in this.sessions) {
                    status = sessionInfo.session.acquire(connection)
                    when (status) {
                        // If there was an error acquiring the sevice, release the streams that were
                        // acquired, to ensure that each session is either acquired or released.
                        is StreamSession.Status.Error -> {
                            AppLogger.get().info(TAG, "releasing previously acquired sessions")
                            val mediaTimeAtRelease = authorization.getMediaTime()
                            // Identity comparison limits this to the sessions before the failing
                            // one; the failing session itself is not released. Media time is read
                            // once, so they all report the same value.
                            for (preceding in this.sessions.takeWhile { si -> si !== sessionInfo }) {
                                createReleaseSingleSessionTask(preceding, mediaTimeAtRelease).job.runSync(Unit)
                            }
                            // Later sessions are never tried, and the count stays unchanged, so
                            // the next acquire retries every session.
                            break
                        }
                        is StreamSession.Status.Success -> {
                            // The heartbeat starts as soon as each session is acquired; releasing
                            // a session after a later failure cancels it again.
                            scheduleHeartbeat(sessionInfo.session, sessionInfo.heartbeatTask)
                        }
                    }
                }
                // Raised only when every session succeeded; a break after an Error leaves status
                // as that Error.
                if (status is StreamSession.Status.Success) ++acquiredCount
            }

            AppLogger.get().debug(TAG, "Finished acquire sessions task ($acquiredCount)")
            status
        }

        this.releaseTask = createReleaseSessionsTask { authorization.getMediaTime() }
    }

    /**
     * The release of the sessions that a pause schedules (BasePlayer, 300 s after the pause) and a
     * resume withdraws ([onStreamResuming]): [releaseTask].
     */
    val pauseJob: WorkerQueue.Task
        get() = releaseTask

    private fun scheduleHeartbeat(session: StreamSession, heartbeatTask: WorkerQueue.Task) {
        // Cancel any pending heartbeat so only one is scheduled at a time.
        heartbeatTask.job.tryToCancel()

        // Post the heartbeat a second before the session's interval runs out, but no sooner than a second
        val heartbeatDelay = maxOf(1000L, session.getIntervalMillis() - 1000)
        AppLogger.get().info(TAG, "starting heartbeat timer (" + heartbeatDelay + " ms} for stream session " + session)
        // For example, a 30000 ms interval gives 29000 ms, and an interval of 2000 ms or less
        // gives 1000 ms.
        WorkerQueue.Task.scheduleDelayed(heartbeatTask, heartbeatDelay, TimeUnit.MILLISECONDS)
    }

    /**
     * Requests a lock on all streams and reports the acquire status via the callback.
     */
    @Synchronized
    fun enqueueAcquireSessions(onAcquireTaskCompleted: (StreamSession.Status) -> Unit) {
        AppLogger.get().debug(TAG, "Enqueue acquire sessions task ($acquiredCount)")
        val callback: (StreamSession.Status) -> Unit = { status ->
            onAcquireTaskCompleted.invoke(status)
        }
        // Callers arriving while an acquire is still pending join that run and get its result;
        // only otherwise is a new run enqueued.
        if (!WorkerQueue.Task.addCallbackIfPending(acquireTask, callback)) {
            WorkerQueue.Task.enqueueWithResult(acquireTask, callback)
        }
    }

    /**
     * Enqueue a release sessions task to release all sessions and cancel the heartbeat task, if all streams
     * have not been released already and optionally call the completionCallback when done.
     * @param mediaTimeAtRelease The mediaTime recorded prior to calling this function
     */
    fun enqueueReleaseSessions(mediaTimeAtRelease: Long, completionCallback: (() -> Unit)?) {
        AppLogger.get().debug(TAG, "Enqueue release sessions task ($acquiredCount)")
        // Each call builds its own release task with a fixed media time, so cancelling releaseTask
        // does not stop it.
        WorkerQueue.Task.enqueue(
                    createReleaseSessionsTask { mediaTimeAtRelease },
                    { if (completionCallback != null) completionCallback() }
        )
    }

    /**
     * Acquires the sessions again unless the pending release sessions task could still be canceled.
     * Acquire errors are reported to the callback.
     */
    @Synchronized
    fun onStreamResuming(callback: PlayerStreamListener?) {
        AppLogger.get().debug(TAG, "stream resuming notified to stream session manager")

        // If the stream is resumed. We need to ensure we have a lock on all sessions. If the release
        // task has already started, it can't be canceled.
        if (!releaseTask.job.tryToCancel()) {
            // enqueue acquire task to ensure stream session lock is acquired in the event
            // the release task could not be canceled.
            enqueueAcquireSessions {
                // Only errors are reported. With sessions still held, the acquire task does
                // nothing and returns Success.
                if (it is StreamSession.Status.Error) {
                    if (callback != null) {
                        notifyError(callback, it)
                    }
                }
            }
        }
    }

    /**
     * Cancels the pending release sessions task and, unless the acquire sessions task could still
     * be canceled, enqueues a release of all sessions with the current mediaTime.
     */
    fun releaseSessions() = synchronized(this) {

        AppLogger.get().info(TAG, "request to release sessions")

        // If the acquire was cancelled before starting, nothing was acquired and no release is
        // needed.
        releaseTask.job.tryToCancel()

        // Try to cancel the acquire sessions task if the task hasn't started yet.
        if (!acquireTask.job.tryToCancel()) {
            // It's too late to cancel the acquire sessions task, try to request stream to release immediately.
            enqueueReleaseSessions(authorization.getMediaTime(), null)
        }
    }

    /**
     * Sends a heartbeat for the session and schedules the next one. On an error all sessions are
     * released and the error is reported to the authorization.
     */
    private fun heartbeat(session: StreamSession, heartbeatTask: WorkerQueue.Task) {
        AppLogger.get().debug(TAG, "Heartbeat task start")
        // The same media time is used for the heartbeat and for the release after an error.
        val mediaTime = authorization.getMediaTime()
        val status = session.sendHeartbeat(connection, mediaTime)
        if (status is StreamSession.Status.Success) {
            AppLogger.get().info(TAG, "successfully sent heartbeat, starting timer for next heartbeat")
            scheduleHeartbeat(session, heartbeatTask)
        } else if (status is StreamSession.Status.Error) {
            AppLogger.get().error(TAG, "Error sending heartbeat, releasing sessions: ${status.code}, ${status.message}")
            // Runs inline on this worker thread. No further heartbeat is scheduled, because
            // rescheduling happens only on Success.
            createReleaseSessionsTask { mediaTime }.job.runSync(Unit)
            notifyError(authorization, status)
        }
        AppLogger.get().debug(TAG, "Heartbeat task end")
    }

    /** Create a task that releases all acquired sessions, then marks accordingly */
    private fun createReleaseSessionsTask(mediaTime: () -> Long) = CallableTask<Unit, Unit>(getWorkerQueue()) {

        AppLogger.get().debug(TAG, "Running release sessions task ($acquiredCount)")

        if (acquiredCount > 0) {
            AppLogger.get().info(TAG, "releasing all sessions")
            for (sessionInfo in sessions) {
                // Read per session, so a live supplier can give each release a different time.
                val mediaTimeAtRelease = mediaTime()
                createReleaseSingleSessionTask(sessionInfo, mediaTimeAtRelease).job.runSync(Unit)
            }
            // Lowered once per round, not once per session.
            --acquiredCount
        }

        AppLogger.get().debug(TAG, "Finished release sessions task ($acquiredCount)")
    }

    /**
     * Always run inline with runSync. The session's pending heartbeat is cancelled after the
     * release call.
     */
    private fun createReleaseSingleSessionTask(sessionInfo: StreamSessionInfo, mediaTimeAtRelease: Long) = CallableTask<Unit, Unit>(getWorkerQueue()) {
        AppLogger.get().info(TAG, "releaseSession")
        sessionInfo.session.release(connection, mediaTimeAtRelease)
        AppLogger.get().info(TAG, "cancelling heartbeat timer for session " + sessionInfo.session)
        sessionInfo.heartbeatTask.job.tryToCancel()
    }

    companion object {

        const val TAG = "StreamSessionManager"

        /**
         * Shared by every manager instance.
         */
        private var sharedWorkerQueue = WorkerQueue(TAG + " Worker Thread")

        private fun getWorkerQueue(): WorkerQueue {
            // Tasks capture the queue when they are built, so only tasks created after a shutdown
            // get the replacement queue.
            if(sharedWorkerQueue.executor.isShutdown) {
                sharedWorkerQueue = WorkerQueue(TAG + " Worker Thread")
            }
            return sharedWorkerQueue
        }

        fun create(
            connection: PlaybackParams,
            authorization: SessionAuthorization,
            sessions: List<StreamSession>
        ) : StreamSessionManager {
            val instance = StreamSessionManager(connection, authorization, sessions)
            // Acquisition starts at once; the outcome goes to the authorization, either
            // onSessionAcquired or onError.
            instance.enqueueAcquireSessions {
                if (it is StreamSession.Status.Success) {
                    AppLogger.get().info(TAG, "Successfully acquired all sessions, notifying callback")
                    authorization.onSessionAcquired(it.sessionId)
                } else {
                    // Status is sealed with only Success and Error, so anything that is not
                    // Success is an Error.
                    val error = (it as StreamSession.Status.Error)
                    AppLogger.get().error(TAG, "Error acquiring all sessions: error code {}, {}", error.code, error.message)
                    notifyError(authorization, error)
                }
            }
            return instance
        }
    }
}
