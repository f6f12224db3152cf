package com.symerex.client.connect.tv.recordings

import app.screens.PlaybackBaseFragment

/** The TV recordings screen (deep link "recordings", saved and deleted recordings). */
class RecordingsFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Recordings"
}
