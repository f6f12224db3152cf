/*
 * A title fragment for a network screen. It reads a network id and a screen title from its
 * arguments, requests the network from the networks API, and binds the returned id and name,
 * together with the title, into the title bar. On failure it logs the error code and binds only
 * the screen title. The subscription is kept so that a repeated onViewCreated or onDestroy can
 * dispose of it.
 */
package app.pcd.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.modules.FullViewTitleView
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import app.scheduler.AndroidSchedulers

class NetworkTitleFragment : FullViewTitleFragment() {
    lateinit var networkId: String
    lateinit var screenTitle: String
    private var networkDisposable: Disposable? = null
    /**
     * Unlike the parent, this neither applies titleVisible nor wires titleCallback to the inflated
     * view.
     */
    override fun onInflateTitleView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = FullViewTitleView(context, true)
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.title_full_view_row_vertical_padding)
        view.setPadding(
            resources.getDimensionPixelSize(R.dimen.title_full_view_row_left_padding),
            verticalPadding,
            verticalPadding,
            verticalPadding
        )
        viewAdapter = view.viewAdapter
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments become empty strings. An empty network id skips the request, so
        // nothing is bound here.
        networkId = arguments?.getString("network") ?: ""
        screenTitle = arguments?.getString("screen_title") ?: ""

        if (StringUtils.isNotEmpty(networkId)) {
            // Disposing of the earlier subscription keeps at most one network request active.
            networkDisposable?.dispose()
            networkDisposable = AppManager.dependencyProvider.networksApi().getNetwork(networkId)
                .map(NetworkDataMapper)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<ContentData> {
                    viewAdapter?.bindNetwork(it.id, it.name, screenTitle)
                }, Consumer<Throwable> {
                    AppLogger.getInstance().error("PCDNetworkTitleViewFragment", "Networks api Error ${RestUtil.diagnosticCode(it)}")
                    viewAdapter?.bindTitle(screenTitle)
                })
        }
    }

    override fun onDestroy() {
        networkDisposable?.dispose()
        networkDisposable = null
        super.onDestroy()
    }
}
