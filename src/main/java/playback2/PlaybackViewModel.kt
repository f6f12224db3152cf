/*
 * Exposes two live data values to the player screen: the in-home status from the profile manager,
 * and the EPG DMA switch, refreshed whenever the IP location stream emits. Both Rx subscriptions
 * start in init and deliver on the Android main thread. onCleared disposes them, so the view model
 * stops listening once its owner is gone.
 */
package playback2

import androidx.lifecycle.ViewModel
import app.postroll.PostRollEpisodeFetcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgDmaManager

class PlaybackViewModel : ViewModel() {

    val inHomeStatus = androidx.lifecycle.MutableLiveData<Boolean>()
    val epgDmaSwitch = androidx.lifecycle.MutableLiveData<EpgDmaManager.EpgDmaSwitch>()

    private var inHomeSubscription: io.reactivex.rxjava3.disposables.Disposable? = null
    private var ipLocationSubscription: io.reactivex.rxjava3.disposables.Disposable? = null

    init {
        val manager = AppManager.dependencies.profileManager
        val ipLocationManager = AppManager.dependencies.ipLocationManager()
        val epgDmaManager = AppManager.dependencies.epgDmaManager
        val postRollEpisodeFetcher = PostRollEpisodeFetcher()
        inHomeSubscription = manager.inHomeStatusChangedPublisher
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe { inHomeStatus.postValue(it) }

        ipLocationSubscription = ipLocationManager.locationPublisher.observable
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        EpgDmaSubscriber(
                                this,
                                epgDmaManager
                        )
                )
    }

    override fun onCleared() {
        super.onCleared()

        inHomeSubscription?.dispose()
        inHomeSubscription = null
        ipLocationSubscription?.dispose()
        ipLocationSubscription = null
    }
}
