/*
 * Keeps a main-thread subscription to recording changes for the whole life of this view model and
 * disposes it in onCleared.
 */
package app.cymevan

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.binders.TaggedDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

class RecordingsViewModel : ViewModel() {
    val disposable: Disposable

    @JvmField
    val statusMessages: MutableLiveData<String> = MutableLiveData<String>()


    init {
        AppManager.dependencies.recordingManager
        val loadingStatus = emptyList<Any>()

        // Subscribed at construction; every change is observed on the Android main thread and
        // handed to TaggedDispatcher with kind 10.
        this.disposable = RecordingManager.getRecordingChanges().observeOn(AndroidSchedulers.mainThread())
            .subscribe(TaggedDispatcher(this, 10))
    }

    public override fun onCleared() {
        val compositeDisposable = disposable
        // Disposed before super.onCleared so no further changes reach this cleared model.
        compositeDisposable?.dispose()

        super.onCleared()
    }
}
