package app.home

import app.cymevan.SectionsBaseFragment
import com.symerex.client.connect.core.AppManager
import content.model.TitledContent

class HomeFragment : SectionsBaseFragment() {

    /**
     * Builds a new loader on each call; requireContext() throws if the fragment is not attached.
     */
    override fun createSectionData(): TitledContent {
        return HomeSectionsLoader(
            requireContext(), AppManager.dependencies.aggregatorModel(), AppManager.dependencies.getProfileManager(),
            AppManager.dependencies.getClientConfig(), AppManager.dependencies.getLocalizedStrings()
        )
    }

    override fun getTitle(): String = "Home"
}
