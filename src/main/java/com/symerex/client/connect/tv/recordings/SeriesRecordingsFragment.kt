package com.symerex.client.connect.tv.recordings

import app.screens.PlaybackBaseFragment

/** The TV screen of the series recordings. */
class SeriesRecordingsFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Series Recordings"
}
