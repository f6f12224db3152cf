package ads

import androidx.fragment.app.Fragment
import app.ads.carousel.ScheduledAdRefreshMapper
import app.dispatch.CallbackDispatcher
import com.symerex.client.connect.tv.hpt.model.AdDataModel
import com.symerex.client.connect.tv.hpt.ui.AdDataEvent
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.SingleSource
import java.util.concurrent.TimeUnit

/**
 * A screen part that shows the HPT ad carousel of [adDataModel] and, with [autoRefreshEnabled], loads it
 * again after the carousel's refresh rate. Its only user is app.dispatch.CallbackDispatcher kind 12 (an
 * ad event arrived: show it, reset the refresh state, schedule the next refresh).
 */
open class AdFragment : Fragment() {

    val adDataModel = AdDataModel()

    var autoRefreshEnabled = true

    /** The ad tiles shown now. */
    var shownAds: List<CtaUiModel> = emptyList()
        private set

    /** Shows the ads of [event]; [refreshed] tells that they came from a refresh rather than a first load. */
    open fun showAdData(event: AdDataEvent, refreshed: Boolean) {
        shownAds = event.items
        adDataModel.adDataEvent = event
    }

    /** Loads the ads again after the carousel's refresh rate (seconds); the result comes back through kind 12. */
    fun scheduleAdRefresh() {
        val refreshSeconds = adDataModel.carouselData?.adRefreshRate ?: -1
        if (refreshSeconds <= 0) return
        adDataModel.refreshStateHolder.state = AdDataModel.ADRefreshState.REFRESHING
        val mapper = ScheduledAdRefreshMapper(0, adDataModel, CallbackDispatcher(this, 12))
        adDataModel.refreshDisposable = Observable.timer(refreshSeconds.toLong(), TimeUnit.SECONDS)
            .flatMapSingle { mapper.apply(it) as SingleSource<Any> }
            .subscribe({ }, { adDataModel.onAdLoadError(it, false, com.symerex.client.util.TimeUtils.elapsedTime()) })
    }

    override fun onDestroyView() {
        adDataModel.refreshDisposable?.dispose()
        adDataModel.refreshDisposable = null
        super.onDestroyView()
    }
}
