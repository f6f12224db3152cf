package com.symerex.client.connect.core.recording

/**
 * A view showing recordings (the guide, the recordings lists) that must redraw when a recording is deleted.
 */
interface EpgViewCallbacks {
    fun onRecordingDeleted()
}
