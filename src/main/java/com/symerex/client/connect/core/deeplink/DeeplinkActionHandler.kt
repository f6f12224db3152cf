package com.symerex.client.connect.core.deeplink

import android.os.Bundle
import com.symerex.client.connect.core.flow.FlowAction

/**
 * What a deep link (a [FlowAction], or a voice/remote command) can ask of the app, one member per
 * kind of link: screens to open, playback commands and system actions. A platform implements it
 * (the TV: TVDeeplinkActionHandler). The Boolean members answer whether the request was carried
 * out; the others open a screen or send a command and answer nothing.
 */
interface DeeplinkActionHandler {

    // Screens

    fun goToHome()

    fun goToPlayer()

    fun goToGuide(action: FlowAction)

    fun openGuide(action: FlowAction)

    fun goToMiniGuide()

    fun goToFilter(action: FlowAction): Boolean

    fun goToSearch(action: FlowAction)

    fun startSearch(action: FlowAction)

    fun searchFor(action: FlowAction)

    fun goToRecommendations(action: FlowAction)

    fun goToAllMovies()

    fun openAllMovies(action: FlowAction)

    fun goToAllShows()

    fun openAllShows(action: FlowAction)

    fun goToMovieNetworks()

    fun goToSeriesNetworks()

    fun goToNetworkDetails(networkId: String, action: FlowAction)

    fun goToNewNetworkDetails(networkId: String, action: FlowAction, urlPath: String)

    fun goToContentDetails(type: String, id: String)

    fun goToProgramDetails(type: String, id: String)

    fun goToSeriesDetails(path: String)

    fun goToLink(url: String, action: FlowAction)

    fun goToAccount(): Boolean

    fun goToSettings(action: FlowAction)

    fun goToParentalControls(action: FlowAction): Boolean

    // Recordings

    fun goToRecordings()

    fun goToRecentRecordings()

    fun goToScheduledRecordings()

    fun goToSeriesRecordings()

    fun goToRecordingStorage()

    fun goToRecordingSettings(action: FlowAction): Boolean

    fun goToRecordingDetails(id: String, action: FlowAction): Boolean

    fun goToRecordingActions(id: String, action: FlowAction): Boolean

    fun manageRecording(id: String, action: FlowAction): Boolean

    fun manageSeriesRecording(id: String, action: FlowAction): Boolean

    fun record(): Boolean

    // Playback

    fun play(type: String, id: String)

    fun watch(action: FlowAction)

    fun play(): Boolean

    fun pause(): Boolean

    fun resume(): Boolean

    fun startover(): Boolean

    fun goToLivePoint(): Boolean

    fun fastForward(bundle: Bundle?): Boolean

    fun rewind(bundle: Bundle?): Boolean

    fun skipAd(): Boolean

    fun nextChannel(): Boolean

    fun previousChannel(): Boolean

    fun startChannelSurfing()

    fun stopChannelSurfing()

    fun showPlaybackInfo()

    fun turnOnCaptions(): Boolean

    fun turnOffCaptions(): Boolean

    // System

    fun mute()

    fun unmute()

    /** Hands the action to the screen shown now; @return whether it took it */
    fun forwardAction(action: FlowAction): Boolean

    fun forwardNavigation(action: FlowAction): Boolean

    fun forwardSelection(action: FlowAction): Boolean

    /** Ends what the handler started (e.g. channel surfing). */
    fun release()
}
