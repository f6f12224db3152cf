package app.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.p_2

import com.symerex.client.connect.core.menu.MenuItem
import com.symerex.client.connect.core.menu.MobileMenuModel

class MobileMenuViewModel: ViewModel() {

    val menuItems = p_2<List<MenuItem>>()

    val menuModel = MobileMenuModel()

    init {

        // Seeds menuItems with the current items; later changes arrive through the listener set
        // below.
        menuItems.k(menuModel.mainNavItems)

        menuModel.listener = MobileMenuListener(this)
    }

    override fun onCleared() {
        menuModel.clean()
        super.onCleared()
    }
}
