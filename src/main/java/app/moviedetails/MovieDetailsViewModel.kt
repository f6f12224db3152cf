/*
 * Loads one movie's details from Bundle arguments and publishes each state through
 * detailsLiveData, while recommendationsLiveData is filled by the separate recommendation
 * consumers. loadMovieDetails first clears both streams and stops with NETWORK_ERROR when offline.
 * Otherwise it builds a MovieContent whose load() must complete before the deferred content source
 * is subscribed. The work runs on the io scheduler, and MovieDetailsObserver receives the result
 * on the main thread. onCleared disposes whichever load handles are held and posts null to both
 * streams.
 */
package app.moviedetails

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.browse.DeferredContentLoader
import app.epg.ProfileDataStore
import app.series.MovieContent
import app.series.MovieContent.MovieBuilder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable

class MovieDetailsViewModel(application: Application) : AndroidViewModel(application) {

    val detailsLiveData = MutableLiveData<DetailsResource?>()
    val recommendationsLiveData = MutableLiveData<RecommendationsResource?>()
    var disposable: ConsumerSingleObserver<*>? = null
    /** The load of the movie's related content, started once its details arrive. */
    var relatedDisposable: ConsumerSingleObserver<*>? = null

    override fun onCleared() {
        super.onCleared()
        disposable?.let { it.dispose() }
        relatedDisposable?.dispose()
        detailsLiveData.postValue(null)
        recommendationsLiveData.postValue(null)
    }

    fun loadMovieDetails(arguments: Bundle) {
        // setValue updates at once and must run on the main thread; the recommendations reset on
        // the next line is posted instead, so it lands later.
        detailsLiveData.setValue(null)
        recommendationsLiveData.postValue(null)
        if (!NetworkUtil.isNetworkAvailable(getApplication<Application>())) {
            AppLogger.getInstance().debug("NET003DEBUG", "a" + " loadMovieDetailInfo() network not available")
            detailsLiveData.setValue(DetailsResource(DataRequestStatus.NETWORK_ERROR))
            return
        }
        // Absent keys fall back to empty strings or an empty list, so MovieBuilder never receives
        // null here; a missing isFromHPTScreen reads as false.
        val refId = arguments.getString("refid") ?: ""
        val ref_type = arguments.getString("reftype") ?: ""
        val sharedRefId = arguments.getString("sharedid") ?: ""
        val isFromHPT = arguments.getBoolean("isFromHPTScreen")
        val externalProviderId = arguments.getString("externalProviderId") ?: ""
        val channelIds: List<String> = arguments.getStringArrayList("channelIdList") ?: emptyList()

        val movieContent = MovieContent(MovieBuilder(refId, ref_type, sharedRefId).apply {
            this.isFromHPTScreen = isFromHPT
            this.externalProviderId = externalProviderId
            this.channelIds = channelIds
        })
        val completable = movieContent.load()
        // Subscribes to the completable first and to the deferred Single only after it completes,
        // so the supplier given to defer runs only after load() finishes. An error from the
        // completable goes straight to the observer's onError.
        SingleDelayWithCompletable(
            io.reactivex.rxjava3.core.Single.defer(DeferredContentLoader(movieContent, 1) as io.reactivex.rxjava3.functions.Supplier<io.reactivex.rxjava3.core.SingleSource<Any>>),
            completable
        )
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(MovieDetailsObserver(this))
    }

    /**
     * Holds a status plus optional ContentData and Throwable; the NETWORK_ERROR case leaves both
     * at their null defaults.
     */
    class DetailsResource(status: DataRequestStatus, data: ContentData? = null, error: Throwable? = null) :
        ProfileDataStore(status, data, error)

    class RecommendationsResource(status: DataRequestStatus, data: List<*>? = null, error: Throwable? = null) :
        ProfileDataStore(status, data, error)

    companion object {
        const val DEFAULT_FLAGS = 0
    }
}
