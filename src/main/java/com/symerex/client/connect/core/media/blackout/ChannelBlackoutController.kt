package com.symerex.client.connect.core.media.blackout

import app.blackout.BlackoutRangeChecker
import app.di.AppFactory
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.log.AppLogger

class ChannelBlackoutController(
    val channel: Channel,
    val timelineController: BlackoutRangeChecker,
) {
    internal val primaryMediaId: String = channel.mediaId!!
    /**
     * Starts on primary media; BlackoutController keeps this when no program matches.
     */
    internal var activeState: BlackoutState = BlackoutState.Primary(primaryMediaId)

    /**
     * BlackoutTimelineListener casts first to BlackoutController and second to Channel.
     */
    var timelineSubscription: AppFactory? = null
    var currentProgram: EpgProgramEntry? = null
    var stateChanged = false
    var needsRefresh = false
    var awaitingConfirmation = false

    /** [timelineSubscription] under the name the session's seek reads it by (its target is the BlackoutController). */
    val listener: AppFactory?
        get() = timelineSubscription

    /** [timelineController], under the name the live update task reads it by. */
    val timeline: BlackoutRangeChecker
        get() = timelineController

    /** A blackout transition was applied and the player has not yet confirmed it. */
    val transitionInProgress: Boolean
        get() = awaitingConfirmation

    /** What is told when playback enters a new program: the subscription whose first is the BlackoutController. */
    val enteringProgramCallback: AppFactory?
        get() = timelineSubscription

    companion object {
        fun log(message: String) {
            AppLogger.getInstance().debug("ChannelBlackoutController", message)
        }
    }
}
