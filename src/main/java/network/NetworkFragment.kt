package network

import app.cymevan.SectionsBaseFragment
import app.di.AppFactory
import app.aggregator.tiles.TileSection
import com.symerex.client.connect.core.AppManager
import content.model.TitledContent
import io.reactivex.rxjava3.core.Observable

/**
 * The TV details screen of a network (PlaybackBaseFragment.openNetworkDetails while the PCD screen
 * API is off): its sections are the aggregator screen of the network named by the arguments
 * network, network_title and child_screen_config (the network's featured screen when none is
 * given), loaded through AppFactory's network screen client (kind 9).
 */
class NetworkFragment : SectionsBaseFragment() {

    override fun createSectionData(): TitledContent {
        // readArguments has set networkId and networkTitle by now.
        val networkRefId = networkId.orEmpty()
        val pageTitle = networkTitle ?: networkRefId
        val screenConfig = arguments?.getString("child_screen_config").orEmpty().ifEmpty { DEFAULT_SCREEN }
        val screen = AppFactory(AppManager.dependencies.aggregatorModel(), requireContext(), networkRefId, screenConfig)
        return object : TitledContent {
            override val title: String = pageTitle
            // The screen name SectionsBaseFragment knows a network page by (full-bleed rows).
            override val description: String = "Network Page"

            override fun loadSections(vararg sections: String): Observable<TileSection> =
                screen.loadSections(*sections)
        }
    }

    companion object {
        /** The screen configuration of a network page that names none. */
        const val DEFAULT_SCREEN = "featured-network-screen"
    }
}
