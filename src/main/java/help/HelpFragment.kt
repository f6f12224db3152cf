package help

import app.screens.PlaybackBaseFragment

/** The TV help screen of settings. */
class HelpFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Help"
}
