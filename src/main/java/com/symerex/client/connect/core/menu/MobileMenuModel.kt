/*
 * Builds the mobile navigation list from the main_nav entry of the client config, stores it in
 * mainNavItems, and tells one registered Listener when a rebuild produces a different list. Each
 * build either parses the items or falls back to defaults, drops ids outside the five supported
 * ones, and then drops DVR when isDvrSupported is false. Quota and config events call
 * refreshMenuItems, possibly on io threads.
 */
package com.symerex.client.connect.core.menu

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import org.json.JSONArray
import org.json.JSONObject

class MobileMenuModel(clientConfig: ClientConfig = AppManager.dependencies.getClientConfig(),
                      recordingManager: RecordingManager = AppManager.dependencies.getRecordingManager()) : MenuModel(clientConfig, recordingManager) {

    interface Listener {
        fun onMenuItemsChanged(items: List<MenuItem>)
    }

    /**
     * Used when main_nav has no mobile key; DVR is built with ICON, the others with LABEL.
     */
    private val mobileDefaultMenuItems = listOf(
            MenuItem(HOME, LABEL),
            MenuItem(GUIDE, LABEL),
            MenuItem(SHOWS, LABEL),
            MenuItem(MOVIES, LABEL),
            MenuItem(DVR, ICON)
    )
    private val mobileSupportedMenuItems = listOf(
            HOME,
            GUIDE,
            SHOWS,
            MOVIES,
            DVR
    )

    var mainNavItems: List<MenuItem> = emptyList()
        private set

    private var listener: Listener? = null

    init {
        // The constructor calls the two subscribe methods directly rather than initSubscriber, so
        // no time-based refresh timer is scheduled here.
        mainNavItems = updateConditionalMenuItems(createMobileMenuList())
        subscribeToRecordingQuotaChanges()
        subscribeToClientConfigChange()
    }

    /**
     * Synchronized so that concurrent quota and config events rebuild one at a time; the listener
     * is only called when the list actually changed.
     */
    @Synchronized
    override fun refreshMenuItems() {
        val newMainNavItems = updateConditionalMenuItems(createMobileMenuList())
        if (!isSame(newMainNavItems, mainNavItems)) {
            mainNavItems = newMainNavItems
            listener?.onMenuItemsChanged(newMainNavItems)
        }
    }

    /**
     * The comparison is order-sensitive and uses MenuItem equality, so the same items in a new
     * order count as a change.
     */
    private fun isSame(newList: List<MenuItem>, oldList: List<MenuItem>): Boolean {
        if (newList.size != oldList.size) return false

        for ((index, item) in oldList.withIndex()) {
            if (newList[index] != item) return false
        }
        return true
    }

    private fun createMobileMenuList(): MutableList<MenuItem> {
        // The JSONObject constructor throws if the main_nav string is not a valid JSON object.
        val mainNavDict = JSONObject(clientConfig.getString(MAIN_NAV))
        val mutableMobileMenuItemsList: MutableList<MenuItem>

        //check if mobile menu is present
        if (!mainNavDict.has(MOBILE))
            mutableMobileMenuItemsList = mobileDefaultMenuItems.toMutableList()
        else {
            // optJSONArray returns null when mobile is not an array; that becomes an empty list,
            // not the defaults.
            mainNavDict.optJSONArray(MOBILE).let { mobileMenuItems ->
                val typeOfDisplayList = object : TypeToken<MutableList<MenuItem>>() {}.type
                val json = (mobileMenuItems ?: JSONArray()).toString()
                mutableMobileMenuItemsList = Gson().fromJson(json, typeOfDisplayList)
            }
        }

        //remove menu items not supposed to be visible
        mutableMobileMenuItemsList.removeAll {
            // Config order is kept; for example, [home, sports, dvr] becomes [home, dvr], and then
            // [home] if DVR is unsupported.
            val isSupported = mobileSupportedMenuItems.find { key -> it.id == key }
            return@removeAll (isSupported == null)
        }

        return mutableMobileMenuItemsList
    }

    private fun updateConditionalMenuItems(mutableMobileMenuItemsList: MutableList<MenuItem>): MutableList<MenuItem> {
        //remove dvr item if not supported
        if (!isDvrSupported()) mutableMobileMenuItemsList.removeAll { it.id == DVR }

        return mutableMobileMenuItemsList
    }

    fun clean() {
        listener = null
        quotaChangeDisposable?.dispose()
        configChangeDisposable?.dispose()
    }

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    companion object {
        private const val HOME = "home"
        private const val GUIDE = "guide"
        private const val SHOWS = "shows"
        private const val MOVIES = "movies"
        private const val DVR = "dvr"
        private const val LABEL = "label"
        private const val ICON = "icon"
        private const val MAIN_NAV = "main_nav"
        private const val MOBILE = "mobile"
    }
}
