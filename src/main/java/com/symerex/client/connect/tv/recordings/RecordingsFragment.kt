package com.symerex.client.connect.tv.recordings

import app.recording.series.ManageRecordingsFragment2
import com.symerex.client.connect.core.flow.FlowAction

/**
 * The TV recordings screen (Manage Recordings with its recorded, scheduled, saved and deleted tabs) on the tab that
 * [tab] names, a link target (recorded, scheduled, saved_recording, deleted_recording); null keeps its first tab.
 */
open class RecordingsFragment(tab: String? = null) : ManageRecordingsFragment2() {

    init {
        // Manage Recordings picks its tab from its flow action's second target
        if (tab != null) flowAction = FlowAction(FlowAction.ACTION.NAVIGATE.action, listOf("recordings", tab))
    }
}
