package prompts

import android.content.Context
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import popup.StatusPopup

/**
 * Holds the status popup that the TV sign-in sequence shows over the main screen (e.g. the
 * location's FIPS code), and what a new one is built from. Only one popup is shown at a time.
 */
class PromptController(
    @JvmField val context: Context,
    @JvmField val navigator: BrowseController,
    @JvmField val host: TvControllerFragment,
    @JvmField val profileManager: ProfileManager
) {
    var popup: StatusPopup? = null
}
