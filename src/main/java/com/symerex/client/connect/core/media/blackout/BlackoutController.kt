/*
 * Works out, for a media time, whether the active channel's blackout state should change, and
 * answers whether the current program or its midpoint is blacked out. Every query goes through
 * activeController, and each returns null or false while it is unset. getBlackoutStateTransition
 * reads and updates that controller's timeline, notifyBlackoutStateOnPlayback clears its
 * confirmation flag, and stopBlackout halts its polling and moves it to previousController. The
 * localized-string lookup, logging and toast helpers are shared with the classes that drive
 * playback.
 */
package com.symerex.client.connect.core.media.blackout

import android.content.Context
import app.blackout.BlackoutStateTransition
import app.blackout.PlaybackErrorCallback
import app.media.session3.PlaybackSession
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.TimeFormatter

class BlackoutController(
    private val playerListener: PlaybackSession.BlackoutListener,
    val playerBridge: PlaybackSession.PlaybackStateListener,
    private val blackoutApi: BlackoutAPI,
    val context: Context,
    private val showToasts: Boolean,
) {
    /**
     * The channel whose blackouts are enforced now; while it is null every query below returns
     * null or false.
     */
    var activeController: ChannelBlackoutController? = null
    /**
     * The last controller detached by stopBlackout, whose polling task has already been stopped
     * and dropped.
     */
    var previousController: ChannelBlackoutController? = null
    val errorCallback = PlaybackErrorCallback(this)

    /**
     * Resolves the id through the app-wide localized strings, not through context.
     */
    internal fun getString(id: Int): String {
        return AppManager.dependencies.getLocalizedStrings().getString(id)
    }

    /**
     * Does nothing when showToasts is false, so callers need not check the flag.
     */
    internal fun showToast(message: String) {
        if (showToasts) {
            ToastHelper.show(context, message, ToastHelper.Duration.LONG)
        }
    }

    /**
     * Sets the timeline's currentTime to mediaTime as a side effect. Outside any known program the
     * active state is kept, so no transition is reported. Inside one, a blackout entry at that
     * time gives the target, else Primary with the channel's media id. Example: active is
     * Primary(m1) and an Alternate(m2) entry covers mediaTime, so the result is the pair
     * Primary(m1) to Alternate(m2).
     */
    fun getBlackoutStateTransition(mediaTime: Long): BlackoutStateTransition? {
        val controller = activeController ?: return null
        // The formatted time is used only in log lines.
        val policyMediaTime = TimeFormatter.formatEpoch(mediaTime)
        val timelineController = controller.timelineController
        timelineController.currentTime = mediaTime
        val targetState: BlackoutState = if (timelineController.findProgramAt(mediaTime) == null) {
            ChannelBlackoutController.log(
                "No program found for media time $policyMediaTime ($mediaTime)" +
                        ".Returning last known active blackout state: ${controller.activeState}"
            )
            controller.activeState
        } else {
            timelineController.getBlackoutAt(mediaTime)?.toBlackoutState()
                ?: BlackoutState.Primary(controller.primaryMediaId)
        }
        ChannelBlackoutController.log(
            "getBlackoutStateTransitionForMediaTime() - policyMediaTime: $policyMediaTime, targetState: $targetState" +
                    ", currentBlackoutState: ${controller.activeState}"
        )
        // Data-class equality, so the same subtype with the same id or URL counts as no change.
        if (controller.activeState == targetState) {
            ChannelBlackoutController.log("No change in blackout state.")
            return null
        }
        ChannelBlackoutController.log("Blackout state transition detected: from ${controller.activeState} to $targetState")
        return BlackoutStateTransition(controller.activeState, targetState)
    }

    /**
     * activeController is cleared before polling stops, so queries return null or false from this
     * point on.
     */
    fun stopBlackout(debugReason: String) {
        AppLogger.getInstance()
            .debug("BlackoutController", "Stop() called! Reason: $debugReason Current state: $this")
        val controller = activeController
        activeController = null
        if (controller != null) {
            controller.timelineController.stopPolling()
            // With the task dropped, a later timeline delivery finds no polling task and
            // BlackoutTimelineListener does nothing.
            controller.timelineController.pollingTask = null
            previousController = controller
        }
    }

    fun notifyBlackoutStateOnPlayback(state: BlackoutState) {
        logMessage("notifyBlackoutStateOnPlayback: $state")
        val controller = activeController ?: return
        // Only the subclasses are compared, not ids or URLs. The result is logged, and the flag is
        // cleared either way.
        val isExpectedState = state::class.java == controller.activeState::class.java
        ChannelBlackoutController.log(
            "confirmStateTransition() - actualState: $state, expectedBlackoutState: ${controller.activeState}" +
                    ", isExpectedState: $isExpectedState"
        )
        controller.awaitingConfirmation = false
    }

    fun isProgramBlackedOut(): Boolean {
        val controller = activeController ?: return false
        val currentProgram = playerListener.playbackSession.currentSession?.programData
        if (currentProgram == null) {
            logMessage("Current program is null, cannot check for blackout.")
            return false
        }
        // True when the timeline reports a primary blackout within the current program's start and
        // end times.
        return controller.timelineController.hasPrimaryBlackout(currentProgram.start_time, currentProgram.end_time)
    }

    fun isMidpointBlackedOut(): Boolean {
        val controller = activeController ?: return false
        val program = playerListener.playbackSession.currentSession?.programData
        if (program == null) {
            logMessage("Current program is null, cannot check for blackout.")
            return false
        }
        val timelineController = controller.timelineController
        // The timeline is looked up by the program airing at the middle of the current one
        val midTime = (program.end_time - program.start_time) / 2L + program.start_time
        val entry = timelineController.findProgramAt(midTime)
        // No program at the midpoint, or no timeline stored for it, yields false.
        val timeline = if (entry != null) timelineController.timelines[entry] else null
        return timeline?.hasNonMediaBlackouts() ?: false
    }

    override fun toString(): String {
        return "BlackoutController state: Channel=null ActiveController=$activeController)"
    }

    /** Logs under the controller's tag; the players and the state listener call it on the instance. */
    fun log(message: String) = logMessage(message)

    /** Shows the message as a toast when this controller shows toasts. */
    fun announce(message: String) = showToast(message)

    /** What enforces a blackout on the player: the bridge to the session that plays the channel. */
    val enforcer: PlaybackSession.PlaybackStateListener
        get() = playerBridge

    /** [activeController], under the name the live update task (app.stats.DispatchRunnable kind 6) reads it by. */
    val channelController: ChannelBlackoutController?
        get() = activeController

    /** The session's blackout listener, whose current session the live update task reads. */
    val playbackListener: PlaybackSession.BlackoutListener
        get() = playerListener

    /**
     * Lets code log under this tag without holding an instance.
     */
    companion object {
        fun logMessage(message: String) {
            AppLogger.getInstance().debug("BlackoutController", message)
        }
    }
}
