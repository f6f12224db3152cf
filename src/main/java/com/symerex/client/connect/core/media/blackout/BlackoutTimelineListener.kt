/*
 * Reacts to each blackout timeline delivered by polling. It logs the timeline, then reaches the
 * ChannelBlackoutController through the checker's polling task, and through that controller's
 * subscription reaches the BlackoutController and the Channel. A timeline for the program on air
 * whose non-media blackout flag differs from stateChanged marks the controller as changed and due
 * for refresh. Paused or recorded playback whose program is blacked out at its midpoint is
 * switched to live playback of that channel. Last, the channel and whether its current program is
 * blacked out go to the session's callback proxy.
 */
package com.symerex.client.connect.core.media.blackout

import com.symerex.client.connect.core.epg.fromChannel
import android.net.Uri
import app.blackout.BlackoutRangeChecker
import app.di2.AppComponent
import app.deeplink2.DeepLinkBuilder
import experience.ExperienceManager
import functions.Consumer
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.media.constants.MediaSessionType

internal class BlackoutTimelineListener(
    private val controller: BlackoutRangeChecker
) : Consumer<BlackoutTimeline> {

    override fun accept(timeline: BlackoutTimeline) {
        val blackoutDetails = timeline.blackoutEvents.joinToString(separator = "\n") { event ->
            event.toString()
        }
        BlackoutRangeChecker.log(
            "New Timeline after polling for range... BlackoutTimeline(startTimeSec=${timeline.startTimeSec}" +
                    ", endTimeSec=${timeline.endTimeSec}, channelId=${timeline.channelId}" +
                    ", primaryMediaId=${timeline.primaryMediaId} blackouts=$blackoutDetails)"
        )
        // A null polling task, as left by BlackoutController.stopBlackout, makes the whole update
        // a no-op.
        val task = controller.pollingTask
        if (task != null) {
            // The cast is unchecked, so a target of any other type throws ClassCastException.
            val channelController = task.target as ChannelBlackoutController
            val incomingProgram = timeline.program
            if (incomingProgram != null) {
                val program = channelController.currentProgram
                // Only a timeline for the same program id counts. stateChanged is set when it
                // disagrees with the timeline's flag and is never cleared here.
                if (program != null && incomingProgram.id == program.program.id &&
                    timeline.hasNonMediaBlackouts() != channelController.stateChanged
                ) {
                    channelController.stateChanged = true
                    channelController.needsRefresh = true
                }
            }

            val logicPair = channelController.timelineSubscription
            if (logicPair != null) {
                val blackoutController = logicPair.first as BlackoutController
                val playerBridge = blackoutController.playerBridge

                // This is computed before any switch to live, so the callback at the end reports
                // the program that was playing when the timeline arrived.
                val isBlackedOut = blackoutController.isProgramBlackedOut()

                val session = playerBridge.playbackSession
                val playback = session.currentSession
                val type = session.sessionType
                // Only paused or recorded playback is checked for a midpoint blackout; other
                // playback only gets the callback below.
                if (playback != null && (playback.isPaused || playback.mediaType == MEDIA_TYPE.RECORDING)) {
                    val programData = playback.programData
                    if (programData != null) {
                        val activeController = session.blackoutController.activeController
                        val midPointBlackedOut = if (activeController != null) {
                            val timelineController = activeController.timelineController
                            // The same midpoint as BlackoutController.isMidpointBlackedOut: start
                            // 1000 and end 4600 give 2800.
                            val midTime = (programData.end_time - programData.start_time) / 2L + programData.start_time
                            val entry = timelineController.programAt(midTime)
                            val midTimeline = if (entry == null) null else timelineController.timelines[entry]
                            midTimeline?.hasNonMediaBlackouts() ?: false
                        } else {
                            false
                        }
                        if (midPointBlackedOut) {
                            AppLogger.getInstance().debug("Blackout Enforcer", "Catchup/Recording program is blacked out. Switching to live channel")
                            val channelId = programData.channel_id
                            val uriLive = Uri.parse(
                                DeepLinkBuilder.buildPlaybackLink(
                                    MEDIA_TYPE.LIVE,
                                    channelId,
                                    -1L,
                                    false
                                )
                            )
                            // The main session also moves the experience model to live mode and,
                            // when the EPG knows the channel, sets its channel data. Other session
                            // types only replay, with a copy of their configuration.
                            if (type == MediaSessionType.MAIN) {
                                val playChannelSuccess = session.playUri(uriLive, session.playbackConfiguration)
                                // The model is left as it was when playUri reports failure.
                                if (playChannelSuccess) {
                                    val model = ExperienceManager.getInstance().experienceModel
                                    model.mode = UserExperienceModel.Mode.LIVE_MODE
                                    val channel2 = (AppManager.dependencyProvider.dependencies as AppComponent)
                                        .getEpgRepository().getChannel(channelId)
                                    if (channel2 != null) {
                                        model.channelData = ContentDataMapper.fromChannel(channel2)
                                    }
                                }
                            } else {
                                session.playUri(uriLive, session.copyPlaybackConfiguration())
                            }
                        }
                    }
                }
                // Unchecked cast, like the one on the pair's first element. The callback runs
                // whether or not playback was switched.
                val channel = logicPair.second as Channel
                session.callbackProxy.onChannelChanged(channel, type, isBlackedOut)
            }
        }
    }
}
