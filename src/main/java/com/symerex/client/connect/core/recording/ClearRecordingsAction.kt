package com.symerex.client.connect.core.recording

/**
 * Clears the in-memory recordings of a [ManageRecordingsModel].
 *
 * @property model recordings manager containing list of user items.
 */
internal class ClearRecordingsAction(private val model: ManageRecordingsModel) :
    Function1<zc.s_2, Unit> {
    /**
     * Drops every stored list, so getRecordings returns empty for all types until they are loaded
     * again.
     */
    override operator fun invoke(subscription: zc.s_2) {
        model.recordingsByType.clear()
    }
}
