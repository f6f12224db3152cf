package com.symerex.client.connect.tv.recordings

import app.screens.PlaybackBaseFragment

/** The TV screen of the recently recorded programs (deep link "recorded"). */
class RecentRecordingsFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Recent Recordings"
}
