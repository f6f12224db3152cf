package com.symerex.client.connect.tv.recordings

import app.screens.PlaybackBaseFragment

/** The TV screen of the scheduled recordings (deep link "scheduled"). */
class ScheduledRecordingsFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Scheduled Recordings"
}
