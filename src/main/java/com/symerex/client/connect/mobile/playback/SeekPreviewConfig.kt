package com.symerex.client.connect.mobile.playback

import com.symerex.client.connect.core.AppManager

/**
 * The phone player's seek thumbnail preview switch: the client config's "use_thumbnail_list" (the
 * flag the playback controls presenter reads before it loads thumbnails). MobilePlaybackControlsView's
 * seek bar listener is its only reader (through [MobilePlaybackFragment.seekPreviewConfig]).
 */
class SeekPreviewConfig {
    fun isEnabled(): Boolean = AppManager.dependencies.clientConfig.isEnabled("use_thumbnail_list")
}
