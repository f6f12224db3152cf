package com.symerex.client.connect.mobile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.aggregator.tiles.TileSection
import app.sections.ScreenClient
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import contentdetails.DetailsNavigationHandler
import io.reactivex.rxjava3.disposables.Disposable

/**
 * The phone's network page (mobile.details.NetworkDetailsActivity, a /network/ID link): the aggregator screen of the
 * network named by the arguments "network" and "child_screen_config" (the network's featured screen when none is
 * given), loaded as the TV's network page loads it (app.sections.ScreenClient), each section's title then its items;
 * an item opens its own page through [navigationHandler].
 */
class FeaturedNetworkFragment(handler: DetailsNavigationHandler? = null) : BaseTabFragment() {

    val navigationHandler: DetailsNavigationHandler by lazy { handler ?: DetailsNavigationHandler(requireActivity()) }

    lateinit var sectionList: LinearLayout

    /** The sections shown, in the order the screen lists them. */
    val sections = ArrayList<TileSection>()

    var loadDisposable: Disposable = Disposable.disposed()

    val networkId: String
        get() = arguments?.getString("network").orEmpty()

    override fun getTitle(): String = networkId

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        sectionList = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        return ScrollView(requireContext()).apply { addView(sectionList) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadSections()
    }

    override fun onNavigate(navigationBarSelectedItem: String?) {
        if ("com.symerex.mobiconnect.REFRESH_UI" == navigationBarSelectedItem) loadSections()
    }

    override fun onDestroyView() {
        loadDisposable.dispose()
        super.onDestroyView()
    }

    fun loadSections() {
        loadDisposable.dispose()
        sections.clear()
        sectionList.removeAllViews()
        val screenConfig = arguments?.getString("child_screen_config").orEmpty().ifEmpty { network.NetworkFragment.DEFAULT_SCREEN }
        loadDisposable = ScreenClient(AppManager.dependencies.aggregatorModel(), requireContext(), networkId, screenConfig)
            .fetchSections()
            .subscribe({ section -> showSection(section) }, { error ->
                AppLogger.getInstance().error("FeaturedNetworkFragment", "Network screen load failed: $error")
            })
    }

    private fun showSection(section: TileSection) {
        sections.add(section)
        sectionList.addView(TextView(requireContext()).apply { text = section.title })
        for (item in section.items.orEmpty()) {
            if (item == null) continue
            sectionList.addView(TextView(requireContext()).apply {
                text = item.title ?: item.name
                setOnClickListener { navigationHandler.openContent(item as ContentData) }
            })
        }
    }
}
