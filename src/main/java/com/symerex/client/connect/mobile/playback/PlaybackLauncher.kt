package com.symerex.client.connect.mobile.playback

/**
 * What a playback launch leaves for the phone player: the id of content the user already unlocked
 * with the parental PIN before the player existed. The player moves it into its playback data once
 * and clears it.
 */
object PlaybackLauncher {
    @JvmStatic
    var pendingContentId: String = ""
}
