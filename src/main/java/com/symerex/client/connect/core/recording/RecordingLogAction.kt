/*
 * On completion, records content info for the program, using metadata_root_id when shared_ref_id
 * is null, then logs the recording event for programRecId.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.functions.Action

class RecordingLogAction(
    val channelId: String?, val program: ProgramData, val playType: String?, val programRecId: String?
) : Action {

    override fun run() {
        AppLogger.getInstance().contentInfo.update(
            channelId, false, "", program.shared_ref_id ?: program.metadata_root_id, playType, program.channel_id
        )
        RecordingManager.logRecordingEvent(programRecId)
    }

}
