package app.action

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.mobile.menu.MenuLayout
import com.symerex.client.connect.mobile.recordings.SeriesRecordingsPresenter
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a menu request completes; [kind] picks what follows. Kind 2 follows the sign-out:
 * the progress dialog goes and the menu is rebuilt for the signed-out state. Kind 11 follows a
 * series recordings refresh, kind 25 the TV settings sign-out.
 */
class ActionCallback(private val target: Any, private val kind: Int) : Action {
    override fun run() {
        when (kind) {
            2 -> (target as MenuLayout).let { layout ->
                layout.hideProgress()
                layout.loadMenuItems()
            }
            // The series recordings were refreshed: the list shows them.
            11 -> (target as SeriesRecordingsPresenter).onRecordingsRefreshed()
            // The TV settings sign-out has completed; the login listeners take the app to its
            // signed-out state.
            25 -> AppLogger.getInstance().info("ProfileMenuFragment", "Logout complete")
            else -> throw IllegalArgumentException("Unknown callback kind $kind")
        }
    }
}
