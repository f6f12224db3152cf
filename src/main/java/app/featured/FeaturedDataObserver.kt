package app.featured

import android.view.View
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Receives the featured entities that DataObserver loads for [fragment]: the load is kept as the
 * fragment's running load, the entities are shown once all have arrived, and the loading view is
 * hidden either way.
 */
class FeaturedDataObserver(private val fragment: FeaturedFragment) : Observer<ContentData> {

    private val received = ArrayList<ContentData>()

    override fun onSubscribe(d: Disposable) {
        fragment.loadDisposable = d
    }

    override fun onNext(t: ContentData) {
        received.add(t)
    }

    override fun onError(e: Throwable) {
        fragment.loadingView.visibility = View.GONE
    }

    override fun onComplete() {
        fragment.showContent(received)
        fragment.loadingView.visibility = View.GONE
        fragment.dataLoaded = true
    }
}
