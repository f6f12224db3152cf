package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Consumer

class RecordingListStore<T>(val model: ManageRecordingsModel, val type: ManageRecordingsModel.RecordingType) :
    Consumer<Any> {

    override fun accept(t: Any) {
        // Replaces the list for this type. A non-List value throws ClassCastException.
        model.recordingsByType[type] = t as List<*>
    }

}
