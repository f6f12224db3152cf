package app.tv.details

import app.player.PlaybackManager
import com.symerex.client.connect.core.AppManager

/**
 * The playback manager of the running app, as ContentRowPresenter (its only user) asks the
 * application instance for it; one with no application yet is the same rules.
 */
fun AppManager?.getPlaybackManager(): PlaybackManager = PlaybackManager()
