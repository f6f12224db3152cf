package com.symerex.client.connect.tv.settings.recording

import app.screens.PlaybackBaseFragment

/**
 * The TV recording settings screen, under the recording screens that a deep link opens (details,
 * actions, management of one recording).
 */
class RecordingSettingsFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Recording Settings"
}
