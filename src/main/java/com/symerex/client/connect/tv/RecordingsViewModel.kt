/*
 * Exposes recording changes to the UI. On creation it subscribes to the shared
 * RecordingManager.recordingChanges stream through a TaggedDispatcher bound to itself, and
 * onCleared releases that subscription.
 */
package com.symerex.client.connect.tv

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.binders.TaggedDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.QuotaChange
import com.symerex.client.connect.core.recording.RecordingManager
import io.reactivex.rxjava3.disposables.Disposable

class RecordingsViewModel(
    recordingManager: RecordingManager = AppManager.dependencyProvider!!.recordingManager
) : ViewModel() {

    var recordingsSubscription: Disposable? = null
    val recordings = MutableLiveData<QuotaChange>()

    init {
        recordingsSubscription?.dispose()
        recordingsSubscription = RecordingManager.recordingChanges.subscribe(TaggedDispatcher(this, 20))
    }

    /**
     * Disposing and nulling the subscription stops the shared stream from reaching this ViewModel
     * after it is cleared.
     */
    public override fun onCleared() {
        recordingsSubscription?.dispose()
        recordingsSubscription = null
        super.onCleared()
    }

}
