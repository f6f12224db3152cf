package keys

import android.view.KeyEvent
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment

/**
 * The TV main screen's last handler for the remote's keys that no screen took: the guide,
 * settings, app and menu keys open their screens, back returns to the previous screen. A key is
 * consumed on its down event and acted on when released.
 */
class RemoteKeyHandler(
    private val host: TvControllerFragment,
    private val navigator: BrowseController
) {

    /** @return whether the key is one of the remote's screen keys (then it is consumed) */
    fun dispatch(event: KeyEvent): Boolean = when (event.action) {
        KeyEvent.ACTION_DOWN -> categoryFor(event.keyCode) != null || event.keyCode == KeyEvent.KEYCODE_MENU
        KeyEvent.ACTION_UP -> dispatchKeyUp(event.keyCode, event)
        else -> false
    }

    fun dispatchKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (host.keysBlocked || !navigator.canShow(false)) {
            return false
        }
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            navigator.showMenu()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return navigator.goBack(false)
        }
        val category = categoryFor(keyCode) ?: return false
        val screen = PlaybackBaseFragment.createForCategory(category)
        screen.uiInterface = navigator
        screen.controlsInterface = host
        navigator.showFragment(screen, true)
        return true
    }

    private fun categoryFor(keyCode: Int): String? = when (keyCode) {
        KeyEvent.KEYCODE_GUIDE, KeyEvent.KEYCODE_TV -> "live"
        KeyEvent.KEYCODE_SETTINGS -> "settings"
        KeyEvent.KEYCODE_ALL_APPS -> "apps"
        else -> null
    }
}
