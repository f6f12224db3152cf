package app.action

import com.symerex.client.connect.mobile.menu.MenuLayout
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a menu request completes; [kind] picks what follows. Kind 2 follows the sign-out:
 * the progress dialog goes and the menu is rebuilt for the signed-out state.
 */
class ActionCallback(private val target: Any, private val kind: Int) : Action {
    override fun run() {
        when (kind) {
            2 -> (target as MenuLayout).let { layout ->
                layout.hideProgress()
                layout.loadMenuItems()
            }
            else -> throw IllegalArgumentException("Unknown callback kind $kind")
        }
    }
}
