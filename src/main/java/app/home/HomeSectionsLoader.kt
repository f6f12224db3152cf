/*
 * Supplies the home screen's titled content. The title is chosen from localized strings by the
 * profile's lite UX mode and the client config. Section loading is handed unchanged to a
 * HomepageLoader built from the tile repository and the context.
 */
package app.home

import android.content.Context
import app.aggregator.sections.HomepageLoader
import io.reactivex.rxjava3.core.Observable as Observable2
import app.disk.LocalizedStrings
import app.aggregator.tiles.TileSection
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import content.model.TitledContent
import tiles.TileRepository

class HomeSectionsLoader(
    context: Context,
    aggregatorModel: TileRepository,
    private val profileManager: ProfileManager,
    private val clientConfig: ClientConfig,
    private val dictionary: LocalizedStrings
) : TitledContent {

    private val sectionsSource: HomepageLoader = HomepageLoader(aggregatorModel, context)

    /**
     * The title is recomputed on every read, so a change to lite mode or to "main_nav" shows up on
     * the next read. The comparison is case-sensitive, so lite mode with a "main_nav" of "TV_LITE"
     * still gives the normal title.
     */
    override val title: String
        get() {
        // The lite title is used only when the profile is in lite UX mode and the "main_nav"
        // config is "tv_lite".
        return if (profileManager.isLiteUXMode() && clientConfig.getString("main_nav").equals(
                "tv_lite",
                false
            )
        ) {
            dictionary.resolveString(R.string.aggregator_home_section_title_lite)
        } else dictionary.resolveString(R.string.aggregator_home_section_title)
        }

    override val description: String = "Home"

    /**
     * The section keys are spread into the loader unchanged, so their order and any duplicates
     * reach HomepageLoader as given.
     */
    override fun loadSections(vararg sections: String): Observable2<TileSection> {
        return sectionsSource.loadSections(*sections)
    }
}
