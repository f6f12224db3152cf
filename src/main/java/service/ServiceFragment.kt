package service

import app.aggregator.AggregatorTileLoader
import app.aggregator.tiles.TileSection
import app.cymevan.SectionsBaseFragment
import com.symerex.client.connect.core.AppManager
import content.model.TitledContent
import io.reactivex.rxjava3.core.Observable

/**
 * The details screen of a service tile (PlaybackBaseFragment.openServiceDetails): its sections are
 * the aggregator screen of the service's offers, named by the arguments service_title,
 * service_offer_ids, service_ref_id and child_screen_config.
 */
class ServiceFragment : SectionsBaseFragment() {

    override fun createSectionData(): TitledContent {
        val serviceTitle = getTitle()
        val args = arguments
        val loader = AggregatorTileLoader(
            AppManager.dependencies.aggregatorModel(), requireContext(),
            args?.getString("service_offer_ids") ?: "",
            args?.getString("service_ref_id") ?: "",
            args?.getString("child_screen_config") ?: ""
        )
        return object : TitledContent {
            override val title: String = serviceTitle
            override val description: String = serviceTitle

            override fun loadSections(vararg sections: String): Observable<TileSection> =
                loader.loadSections(*sections)
        }
    }

    override fun getTitle(): String = arguments?.getString("service_title") ?: ""
}
