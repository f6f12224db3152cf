package com.symerex.client.connect.tv.settings.legal

import com.symerex.client.connect.tv.R

/**
 * The information messages the TV settings show over the screen (AlertHelper.launchMessageActivity):
 * each [AlertType] names its title and text. The legal screen's "Report a Problem" entry is its
 * only user.
 */
object MessageAlert {
    enum class AlertType(val titleId: Int, val messageId: Int) {
        LEGAL(R.string.legal_entry_report, R.string.legal_report_message)
    }
}
