/*
 * Keeps a TV menu model alive for the view model's lifetime, posting its initial main navigation
 * items and then assigning a listener that posts every later change. onCleared cleans the model
 * before the superclass.
 */
package app.menu

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData

import com.symerex.client.connect.core.menu.MainNavDisplayItem
import com.symerex.client.connect.core.menu.TVMenuModel

class TVMenuViewModel: ViewModel() {

    val menuItems = MutableLiveData<List<MainNavDisplayItem>>()

    val menuModel = TVMenuModel()

    init {

        menuItems.postValue(menuModel.mainNavItems)

        menuModel.listener = TVMenuListener(this)
    }

    override fun onCleared() {
        menuModel.clean()
        super.onCleared()
    }
}
