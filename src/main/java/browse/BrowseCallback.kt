package browse

import app.playback5.BackgroundPlaybackFragment
import com.symerex.client.connect.tv.settings.parental.PinChallengeFragment
import io.reactivex.rxjava3.functions.BooleanSupplier

/**
 * The background player's prompt check (kind 3, the only kind created): the TV's current screen is
 * the parental PIN challenge.
 */
class BrowseCallback(val fragment: BackgroundPlaybackFragment, val kind: Int) : BooleanSupplier {
    override fun getAsBoolean(): Boolean = fragment.navigator?.currentFragment is PinChallengeFragment
}
