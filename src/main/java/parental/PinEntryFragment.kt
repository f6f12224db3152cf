package parental

import app.screens.PlaybackBaseFragment

/**
 * The TV PIN entry screen that stands in front of the parental controls when the profile has a
 * PIN (deep link "parental controls").
 */
class PinEntryFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Enter PIN"
}
