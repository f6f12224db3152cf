package app.home

import app.cymevan.CymeVanModule
import app.cymevan.SectionsBaseFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import rows.CardPresenter
import rows.CardPresenterConfig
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

    /** Set once the extra row under the main navigation is added (FragmentUpdateObserver kind 0). */
    var extraRowAdded = false

    /** How the cards of the extra row look. */
    val cardPresenter: Presenter = CardPresenter(CardPresenterConfig(0))
    lateinit var extraRowAdapter: ArrayObjectAdapter
    lateinit var extraRow: ListRow

    /** The delayed stop once the home screen's playback went idle (SwitchRunnable kind 7): the inline player is released and dismissed. */
    fun stopPlayback() = clearInlineState()

    /** The home screen's inline player is playing (playback5.PlaybackStateListener2 sets it from the media session's state). */
    var isPlaying = false

    /** The inline player shown over the rows, refreshed when its playback starts. */
    val playerOverlay: CymeVanModule
        get() = inlinePlayer

    /** The inline playback has ended (or stopped with no network): the player is released and dismissed. */
    fun onPlaybackEnded() {
        isPlaying = false
        clearInlineState()
    }
}
