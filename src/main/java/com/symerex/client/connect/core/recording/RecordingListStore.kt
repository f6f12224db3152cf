/*
 * Stores a received list in the model's per-type map under this store's type, replacing any list
 * already kept for that type.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import io.reactivex.rxjava3.functions.Consumer

class RecordingListStore<T>(val model: ManageRecordingsModel, val type: ManageRecordingsModel.RecordingType) :
    Consumer<Any> {

    override fun accept(t: Any) {
        @Suppress("UNCHECKED_CAST")
        model.recordingsByType[type] = t as List<ContentData>
    }

}
