package com.symerex.client.connect.tv.recordings

import app.screens.PlaybackBaseFragment

/** The TV screen of the recording storage (quota) in use. */
class RecordingStorageFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Recording Storage"
}
