/*
 * Passes each list of display items reported by the TV menu model to the owning view model's
 * LiveData, logging each update. Being posted, the list may arrive on the main thread later.
 */
package app.menu

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.menu.TVMenuModel

internal class TVMenuListener(

        private val viewModel: TVMenuViewModel

): TVMenuModel.Listener {

    override fun onMenuItemsChanged(items: List<MainNavDisplayItem>) {

        AppLogger.getInstance().debug(TVMenuTag, "View Model Menu Items Changed!")

        viewModel.menuItems.postValue(items)
    }
}
