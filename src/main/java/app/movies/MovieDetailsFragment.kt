/*
 * Shows a movie details screen on a leanback rows list: resetContent builds a presenter selector
 * that draws MovieContent with the header presenter and RowPresenterWrapper with an inline row
 * presenter, then wraps it in rowsAdapter. onCreate gets the MovieDetailsViewModel, and the first
 * onActivityCreated starts the screen controller, requests details and observes them, plus
 * recommendations through DataObserver unless the client config hides them. onResumeContent
 * empties rowsAdapter and requests details again. Picking an inline item opens its details and
 * fills analytics fields. viewModel must exist before onActivityCreated or onResumeContent, and
 * rowsAdapter before onResumeContent.
 */
package app.movies

import app.details.DetailsFragment
import android.annotation.SuppressLint
import android.app.Application
import android.os.Bundle
import android.view.KeyEvent
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.RowHeaderPresenter
import androidx.lifecycle.ViewModelProvider
import app.cymevan.CymeVanFactory
import app.moviedetails.MovieDetailsViewModel
import app.rows.RowUtils
import app.screens.FragmentUpdateObserver
import app.series.MovieContent
import app.tv.details.MovieDetailsPresenter
import app.tv.filter.InlineRowPresenter
import app.tv.filter.RowPresenterWrapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.ContentInfo
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.ui.ContentLabels

open class MovieDetailsFragment : DetailsFragment() {
    /**
     * Shared with DataObserver, which inserts the recommendations row at index 1 of this adapter.
     */
    lateinit var rowsAdapter: ArrayObjectAdapter
    lateinit var viewModel: MovieDetailsViewModel
    /**
     * True until the first onActivityCreated; it then becomes false, so later calls on the same
     * instance skip setup and observer registration.
     */
    var initialized = true

    final override fun getTitle(): String = "Movie Details"

    final override fun onResumeContent() {
        // have to invalidate the rows data
        rowsAdapter.clear()
        // arguments is asserted non-null; the cleared rows fill again when the view model emits.
        viewModel.loadMovieDetails(arguments!!)
    }

    final override fun resetContent(): ObjectAdapter {
        val adapterPresenter = createContentSource()
        // Row animations are disabled on the selector before the adapter is built from it.
        RowUtils.disableRowAnimations(adapterPresenter)
        rowsAdapter = ArrayObjectAdapter(adapterPresenter)
        return rowsAdapter
    }

    @SuppressLint("RestrictedApi")
    final override fun createContentSource(): ClassPresenterSelector {
        val adapterPresenter: ClassPresenterSelector = ClassPresenterSelector()
        // uiInterface and its activity are both asserted non-null.
        val fragmentActivity: FragmentActivity? = uiInterface!!.activity
        // Movie Details Header
        adapterPresenter.addClassPresenter(MovieContent::class.java, MovieDetailsPresenter(
            fragmentActivity!!, playerController, clickCallback, false
        )
        )

        // inline recommendation row
        val rowHeight: Int = requireContext().resources.getDimensionPixelSize(R.dimen.details_inline_info_row_height)
        // The row height comes from a dimension resource in pixels.
        val inlineRowPresenter = InlineRowPresenter()
        inlineRowPresenter.rowHeight = rowHeight
        inlineRowPresenter.headerPresenter = RowHeaderPresenter(R.layout.details_inline_info_header, true)
        // RowPresenterWrapper is the row type DataObserver inserts, so this mapping is what draws
        // the recommendations.
        adapterPresenter.addClassPresenter(RowPresenterWrapper::class.java,  inlineRowPresenter)
        return adapterPresenter
    }

    /**
     * Callback for the inline info rows: supplies the rows fragment and opens the details of a selected item.
     */
    final override fun createAdapterConfig(): CymeVanFactory.CymeVanCallback {
        return object : CymeVanFactory.CymeVanCallback() {
            override fun get(): androidx.leanback.app.RowsSupportFragment = this@MovieDetailsFragment.rowsFragment

            /**
             * The network key goes into the bundle only when the resolver returns non-null.
             */
            override fun onContentLoaded(data: ContentData) {
                val bundle = Bundle()
                val network = ContentLabels.NetworkLabelResolver.resolve(data, this@MovieDetailsFragment.network)
                if (network != null) {
                    bundle.putString("network", network)
                }

                val detailsFragment = uiInterface!!.createDetails(data, bundle)
                uiInterface!!.showFragment(detailsFragment, true)

                // The item's index in the selected row is logged as a string.
                val position: Int = RowUtils.indexOfContent(data, selectedRow)
                // Resetting first clears values left by an earlier selection before the new tile
                // fields are written.
                AppLogger.getInstance().navigationInfo.resetNavigationInfo()
                AppLogger.getInstance().navigationInfo.TileType = NavigationInfo.getTileType(data)
                AppLogger.getInstance().navigationInfo.TileName = data.name
                AppLogger.getInstance().navigationInfo.ItemPosition = position.toString()

                AppLogger.getInstance().contentInfo.fillTileSelectedContentInfo(data)
                AppLogger.getInstance().contentInfo.ReferrerCategory = ContentInfo.ReferrerCategoryType.RELATED_CONTENT.value
                AppLogger.getInstance().contentInfo.ReferrerModuleID =  "No Module (Related Content)"

                // Only profile-recommendation tiles get this extra update.
                if (data.sourceType == ContentDataSource.Type.PROFILE_RECOMMENDATION) {
                    AppLogger.getInstance().contentInfo.update(data, "Recommendation Tile")
                }
            }
        }
    }

    /**
     * Items are used as given, with no lookup.
     */
    final override fun resolveContent(item: ContentData): ContentData? {
        return item
    }

    final override fun onKeyUp(event: KeyEvent): Boolean {
        // Back closes a visible info container and refocuses its anchor, returning true; otherwise
        // the base class handles the key.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (null != cymeVanModule && cymeVanModule!!.isContainerVisible()) {
                cymeVanModule!!.hideInfo()
                cymeVanModule!!.focusAnchor()
                return true
            }
        }
        return super.onKeyUp(event)
    }

    final override fun onRefresh() {
        // Re-registers the details observer only when rowsFragment.e is 0. Unlike onKeyUp,
        // cymeVanModule is asserted non-null here.
        if (rowsFragment.selectedPosition == 0) {
            // Removing first keeps detailsLiveData from holding two update observers for this
            // fragment.
            viewModel.detailsLiveData.removeObservers(this)
            viewModel.detailsLiveData.observe(this, FragmentUpdateObserver(this, 2))
        }
        if (cymeVanModule!!.isContainerVisible()) {
            cymeVanModule!!.scheduleInject()
        }
    }

    final override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        var screenController = screenController

        // Runs only once per instance, guarded by initialized.
        if (initialized) {
            initialized = false
            screenController!!.start()
            viewModel.loadMovieDetails(arguments!!)
            viewModel.detailsLiveData.observe(this, FragmentUpdateObserver(this, 2))

            val hideRecommendationOnDetailsFlag: Boolean? = true
            AppManager.dependencies.getLocalizedStrings().getString(R.string.blacklist_recommendations_on_movie_details_key)
            if (hideRecommendationOnDetailsFlag == null)
                AppManager.dependencies.getLocalizedStrings().getString(R.string.blacklist_recommendations_on_movie_details_key_missing)
            // Recommendations are observed only when this config flag is false; when true, the row
            // is never inserted.
            if (!AppManager.dependencies.getClientConfig().getBoolean("hide_recommendation_on_details_screen")){
                viewModel.recommendationsLiveData.observe(this, DataObserver(this, RECOMMENDATIONS_OBSERVER_TYPE))
            }
        }
    }

    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity: FragmentActivity? = requireActivity()
        val application: Application? = activity!!.application
        // The provider is scoped to this fragment, so a configuration change returns the same view
        // model.
        val factory = ViewModelProvider.AndroidViewModelFactory.getInstance(application!!)
        viewModel = ViewModelProvider(this, factory)
            .get(MovieDetailsViewModel::class.java)
    }


    companion object {
        /**
         * Matches branch 0 of DataObserver.onChanged.
         */
        const val RECOMMENDATIONS_OBSERVER_TYPE = 0
    }
}
