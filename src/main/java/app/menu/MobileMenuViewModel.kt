/*
 * Owns a mobile menu model, publishes its current main navigation items at construction, then
 * registers a listener so later changes reach menuItems too. When the view model is cleared, the
 * model is cleaned before the superclass clears.
 */
package app.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.symerex.client.connect.core.menu.MenuItem
import com.symerex.client.connect.core.menu.MobileMenuModel

class MobileMenuViewModel: ViewModel() {

    val menuItems = MutableLiveData<List<MenuItem>>()

    val menuModel = MobileMenuModel()

    init {

        menuItems.postValue(menuModel.mainNavItems)

        menuModel.setListener(MobileMenuListener(this))
    }

    override fun onCleared() {
        menuModel.clean()
        super.onCleared()
    }
}
