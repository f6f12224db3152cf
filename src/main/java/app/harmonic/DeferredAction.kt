/*
 * Runs one of four deferred jobs when invoked as an RxJava Action, choosing the job by an integer
 * kind fixed at construction and casting the stored target to the type that job expects. Kind 0
 * ends logging and pauses a session. Kind 1 checks whether the playing program differs from a
 * task's expected program and may schedule a delayed catchup refresh. Kind 2 shows a
 * recording-cancel toast, and any other kind completes a playback starter. The boolean flag is
 * each job's switch: the pause argument, suppressing the catchup schedule, choosing the failure
 * toast, or confirming success.
 */
package app.harmonic

import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.schedulers.Schedulers

import app.content2.SessionRunnable
import app.dispatch4.Handlers
import app.media.session3.CatchupCallback
import app.media.session3.PlaybackUpdateTask as CatchupTask
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.data.LiveCatchupDelayRange
import com.symerex.client.connect.core.recording.RecordingActionBase
import app.playback5.PlaybackStarter
import com.symerex.client.connect.core.ui.ToastHelper
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver
import java.util.Random
import java.util.concurrent.TimeUnit

internal class DeferredAction : Action {
    // selects which branch of run() is executed
    private val kind: Int
    // object the action works on; its type depends on kind
    private val target: Any?
    private val flag: Boolean

    /**
     * The caller must pass a target whose type matches kind, otherwise run() throws
     * ClassCastException at the cast.
     */
    constructor(kind: Int, target: Any?, flag: Boolean) {
        this.kind = kind
        this.target = target
        this.flag = flag
    }

    /**
     * Fixes kind at 3, which run() handles in its else branch, so success=true leads to
     * taskComplete().
     */
    constructor(success: Boolean, starter: PlaybackStarter) {
        this.kind = 3
        this.target = starter
        this.flag = success
    }

    override fun run() {
        when (this.kind) {
            // ── Case 0: HarmonicSession ──
            0 -> (this.target as HarmonicSession).endLogAndPause(this.flag)

            // ── Case 1: CatchupTask deferred program change ──
            // Check if the program changed; if so notify listener, optionally schedule a
            // catchup update, then mark the task as not-scheduled.
            1 -> {
                val task = this.target as CatchupTask
                val ms = task.playbackSession
                // Without a playback session or current session, this branch only clears
                // isTriggerUpdate below.
                if (ms != null) {
                    val currentSession = ms.currentSession
                    if (currentSession != null) {
                        val programData = currentSession.programData
                        val taskProgram = task.nextProgram
                        // When both programs are known they differ if their ids are unequal; if
                        // the task has no expected program, any current program counts as a
                        // change, while a missing current program never does.
                        val differs = if (taskProgram != null && programData != null) {
                            !taskProgram.id.equals(programData.id)
                        } else {
                            programData != null
                        }
                        if (differs) {
                            task.playbackListener?.onStopped()
                            // A true flag suppresses scheduling, but the listener above has still
                            // been told of the stop.
                            if (!this.flag) {
                                val program = ms.currentSession!!.programData
                                if (program != null &&
                                    (program.is_catchup_enabled || program.is_startover_enabled)
                                ) {
                                    AppLogger.getInstance().log("t", "Program updated, schedule catchup update")
                                    val mediaSessionChannel = ms.currentRequest
                                    val setLiveUpdate = SessionRunnable(3)
                                    // Random delay within the configured range before fetching new catchup data
                                    val delayRange = AppManager.dependencies.getClientConfig()
                                        .getObject(
                                            LiveCatchupDelayRange::class.java,
                                            "live_program_catchup_info_update_delay"
                                        ) as LiveCatchupDelayRange
                                    // Example: a range of 30 to 90 seconds gives nextInt(60), so
                                    // the delay falls in 30 to 89 seconds and the end bound is
                                    // never chosen; endSeconds must exceed startSeconds, since
                                    // nextInt rejects a non-positive bound.
                                    val rand = Random().nextInt(
                                        delayRange.endSeconds - delayRange.startSeconds
                                    )
                                    val delaySeconds = delayRange.startSeconds + rand
                                    AppLogger.getInstance().log(
                                        "MediaSession",
                                        "Delaying catchup fetching for $delaySeconds seconds."
                                    )
                                    val session = ms.currentSession
                                    val observer = ms.completionObserver
                                    // Disposing the stored observer first means a newly scheduled
                                    // timer replaces an earlier pending one rather than running
                                    // alongside it.
                                    if (observer != null) {
                                        DisposableHelper.dispose(observer)
                                        ms.completionObserver = null
                                    }

                                    // The completable finishes after the delay on the computation
                                    // scheduler, then CatchupCallback runs as the completion
                                    // action with the session and request captured above;
                                    // Handlers(17) is the error consumer. The observer is stored
                                    // so a later schedule can dispose it.
                                    ms.completionObserver = io.reactivex.rxjava3.core.Completable.complete()
                                        .delay(delaySeconds.toLong(), TimeUnit.SECONDS, Schedulers.computation())
                                        .subscribeOn(Schedulers.io())
                                        .subscribeWith(CallbackCompletableObserver(
                                            Handlers(17),
                                            CatchupCallback(ms, session, mediaSessionChannel, task.timingLogger, setLiveUpdate)
                                        ))
                                }
                            }
                        }
                    }
                }
                // Cleared on every path through this branch, including when the session or program
                // data is missing or nothing changed.
                task.isTriggerUpdate = false
            }

            // ── Case 2: recording action toast ──
            2 -> {
                val action = this.target as RecordingActionBase
                // A true flag selects the failure message and a false flag selects the success
                // message.
                val messageRes = if (this.flag) {
                    R.string.recording_cancel_failed
                } else {
                    R.string.recording_cancel_success
                }
                // The !! throws if the dictionary returns null for the resource.
                val message = action.dictionary.getString(messageRes)!!
                ToastHelper.show(
                    action.context,
                    message,
                    ToastHelper.Duration.LONG,
                    null
                )
            }

            // ── Else: PlaybackStarter.taskComplete() ──
            else -> {
                val starter = this.target as PlaybackStarter
                // With a false flag this branch does nothing.
                if (this.flag) {
                    starter.taskComplete()
                }
            }
        }
    }
}
