/*
 * Forwards every item change reported by the mobile menu model into the owning view model's
 * LiveData, logging each change first.
 */
package app.menu

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.menu.MenuItem
import com.symerex.client.connect.core.menu.MobileMenuModel

internal class MobileMenuListener(

        private val viewModel: MobileMenuViewModel

): MobileMenuModel.Listener {

    override fun onMenuItemsChanged(items: List<MenuItem>) {

        AppLogger.getInstance().debug(MTag, "View Model Menu Items Changed!")

        // postValue can be called from any thread; if several lists are posted before the main
        // thread dispatches, observers see only the last.
        viewModel.menuItems.postValue(items)
    }
}
