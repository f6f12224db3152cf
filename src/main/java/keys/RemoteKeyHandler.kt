package keys

import android.view.KeyEvent
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import ui.channelnumber.ChannelNumberPresenter

/**
 * The TV main screen's last handler for the remote's keys that no screen took: the guide,
 * settings, app and menu keys open their screens, back returns to the previous screen, and the
 * number keys go to the channel-number entry (this handler is the main screen's
 * [ChannelNumberPresenter], made with the same two arguments as the browse screens' own). A key is
 * consumed on its down event and acted on when released.
 */
class RemoteKeyHandler(
    private val host: TvControllerFragment,
    private val screens: BrowseController
) : ChannelNumberPresenter(host, screens) {

    /** @return whether the key is one of the remote's screen keys (then it is consumed) */
    fun dispatch(event: KeyEvent): Boolean = when (event.action) {
        KeyEvent.ACTION_DOWN -> categoryFor(event.keyCode) != null || event.keyCode == KeyEvent.KEYCODE_MENU || isDigit(event.keyCode)
        KeyEvent.ACTION_UP -> dispatchKeyUp(event.keyCode, event)
        else -> false
    }

    fun dispatchKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (host.keysBlocked || !screens.canShow(false)) {
            return false
        }
        if (isDigit(keyCode)) {
            onDigitEntered(keyCode - KeyEvent.KEYCODE_0)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            screens.showMenu()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return screens.goBack(false)
        }
        val category = categoryFor(keyCode) ?: return false
        val screen = PlaybackBaseFragment.createForCategory(category)
        screen.uiInterface = screens
        screen.controlsInterface = host
        screens.showFragment(screen, true)
        return true
    }

    private fun isDigit(keyCode: Int) = keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9

    private fun categoryFor(keyCode: Int): String? = when (keyCode) {
        KeyEvent.KEYCODE_GUIDE, KeyEvent.KEYCODE_TV -> "live"
        KeyEvent.KEYCODE_SETTINGS -> "settings"
        KeyEvent.KEYCODE_ALL_APPS -> "apps"
        else -> null
    }
}
