/*
 * Builds the TV main navigation menu from client config and tells a listener when a rebuilt menu
 * differs from the current one. Each build reads a supported list, a display order list and a
 * layered map of per-item settings. It then appends always-included items, drops hidden items and
 * items whose deeplinks fail validation, fills in text keys and deeplinks, and may put an Olympics
 * entry first. Feature flags then remove further items. The menu is built once when the object is
 * created; refreshMenuItems rebuilds it and replaces mainNavItems only when the contents changed,
 * and clean detaches the listener and disposes both subscriptions.
 */
package com.symerex.client.connect.core.menu

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.core.util.getWinterOlympicsDeeplink
import com.symerex.client.connect.core.util.isPcdEnabled
import com.symerex.client.connect.core.util.isWinterOlympicsActive
import com.symerex.client.util.DefaultOptions
import app.deeplink.DeeplinkValidator
import org.json.JSONArray
import org.json.JSONObject

/**
 * The constructor defaults come from AppManager, so tests can pass their own config, profile
 * manager and deeplink validator instead.
 */
class TVMenuModel(
    clientConfig: ClientConfig = AppManager.dependencies.getClientConfig(),
    recordingManager: RecordingManager = AppManager.recordingManager,
    private val profileManager: ProfileManager = AppManager.profileManager,
    private val deeplinkValidator: DeeplinkValidator = AppManager.dependencies.deeplinkValidatorProvider.get(),
) : MenuModel(clientConfig, recordingManager) {

    interface Listener {
        /**
         * Called only from refreshMenuItems, with the new list, and only when it differs from the
         * previous one; the menu built at construction is never reported.
         */
        fun onMenuItemsChanged(menuItems: List<MainNavDisplayItem>)
    }

    var listener: Listener? = null

    /**
     * The current TV menu items.
     */
    var mainNavItems: List<MainNavDisplayItem> = updateConditionalMenuItems(createTVMenuList())
        private set

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so mainNavItems is
     * already built when the subscriptions start.
     */
    init {
        initSubscriber()
    }

    fun clean() {
        // The listener is cleared first, so any refresh that runs during or after cleanup changes
        // state without calling back; either disposable may be null and is then skipped.
        listener = null
        quotaChangeDisposable?.let {
            it.dispose()
        }
        configChangeDisposable?.let {
            it.dispose()
        }
    }

    /**
     * Serializes refreshes, so two rebuilds cannot interleave their compare-and-assign on
     * mainNavItems; the listener is called while the lock is held.
     */
    @Synchronized
    override fun refreshMenuItems() {
        val newMainNavItems = updateConditionalMenuItems(createTVMenuList())
        // Equal contents mean no assignment and no callback, so repeated config events with no
        // menu change stay silent.
        if (!isSame(newMainNavItems, mainNavItems)) {
            mainNavItems = newMainNavItems
            listener?.onMenuItemsChanged(newMainNavItems)
        }
    }

    /**
     * Creates a menu list for TV from the client config.
     */
    private fun createTVMenuList(): MutableList<MainNavDisplayItem> {
        val siteCategory = if (DefaultOptions.defaults.isManaged) "managed" else "unmanaged"
        val uxMode = profileManager.uxMode
        return createTVDisplayMenuList(siteCategory, uxMode)
    }

    /**
     * Compares by size, then by equals at each position, so order matters: [a, b] against [b, a]
     * counts as changed.
     */
    private fun isSame(
        newMenuItems: List<MainNavDisplayItem>,
        currentMenuItems: List<MainNavDisplayItem>
    ): Boolean {
        if (newMenuItems.size != currentMenuItems.size) {
            return false
        }

        for ((index, item) in currentMenuItems.withIndex()) {
            val newItem = newMenuItems.get(index)
            if (newItem != item) {
                return false
            }
        }
        return true
    }

    /**
     * Creates the menu list for TV from the menu config from the client config settings
     */
    private fun createTVDisplayMenuList(
        siteCategory: String,
        uxMode: String
    ): MutableList<MainNavDisplayItem> {
        val supportedList = readTVDefaultMenuList()
        val displayOrderList = readTVDisplayOrderList()

        // Maps item id to its settings; an id missing here causes the item to be dropped below.
        val itemsMap = readMenuConfig(siteCategory, uxMode)

        // Add always-included supported items that are missing from the display order
        supportedList.forEach { item ->
            val displayOrderItem = displayOrderList.firstOrNull { it.id == item.id }
            if (displayOrderItem == null && item.alwaysInclude.toBoolean()) {
                // Supported items flagged alwaysInclude but absent from the display order are
                // appended at the end, after all configured entries.
                displayOrderList.add(MainNavDisplayItem(item.id, displayElement = item.displayElement))
            }
        }

        // Remove hidden items from the final menu list
        displayOrderList.removeAll { item ->
            item.visibility == "hidden"
        }

        // Reject item if there is no valid deeplink
        displayOrderList.removeAll { item ->
            itemsMap[item.id]?.run {
                // An item with no config entry yields null, and the elvis operator turns that into
                // true, so it is removed.
                !deeplinkValidator.isValidDeeplink(deeplink, nonPCDDeeplink)
            } ?: true
        }

        // Update text keys and deeplink for each item
        displayOrderList.forEach { item ->
            itemsMap[item.id]?.run {
                item.displayTextKey = displayTextKey
                item.accessibilityTextKey = accessibilityTextKey

                // PCD deeplink check
                if (!deeplinkValidator.isPcdUri(deeplink)) {
                    // A non-PCD deeplink is used as is; a PCD deeplink is kept only when
                    // isPcdEnabled, otherwise nonPCDDeeplink is used.
                    item.deeplink = deeplink
                } else if (isPcdEnabled) {
                    if (deeplinkValidator.isPcdUri(deeplink)) {
                        item.deeplink = deeplink
                    } else {
                        item.deeplink = nonPCDDeeplink
                    }
                } else {
                    item.deeplink = nonPCDDeeplink
                }

                item.automationId = automationId
            }
        }

        // Add olympic if active
        if (shouldShowOlympicsMenu()) {
            val olympicsDeeplink = getWinterOlympicsDeeplink()!!
            // Inserted at index 0 so the Olympics entry comes before every configured item.
            displayOrderList.add(
                index = 0,
                element = MainNavDisplayItem(
                    id = "olympics",
                    displayElement = "icon",
                    displayTextKey = "menu_olympics",
                    accessibilityTextKey = "menu_olympics",
                    automationId = "menu_olympics",
                    deeplink = olympicsDeeplink,
                )
            )
        }

        return displayOrderList
    }

    private fun createConfigMapFromJson(jsonObject: JSONObject): Map<String, MainNavConfigItem> {
        // The TypeToken keeps the generic map type at runtime, so Gson parses each value as a
        // MainNavConfigItem keyed by item id.
        val mapType = object : TypeToken<MutableMap<String, MainNavConfigItem>>() {}.type
        @Suppress("UNCHECKED_CAST")
        return Gson().fromJson<Any>(jsonObject.toString(), mapType) as MutableMap<String, MainNavConfigItem>
    }

    private fun readMenuConfig(
        siteCategory: String,
        uxMode: String
    ): Map<String, MainNavConfigItem> {
        // A missing key yields an empty object, so that layer adds no entries.
        val defaultConfig = if (clientConfig.hasKey("main_nav_default_config_tv")) {
            clientConfig.getJsonObject("main_nav_default_config_tv")
        } else {
            JSONObject()
        }

        val overrideConfig = if (clientConfig.hasKey("main_nav_override_config_tv")) {
            clientConfig.getJsonObject("main_nav_override_config_tv")
        } else {
            JSONObject()
        }

        // Create default/default map first
        val defaultDefault = defaultConfig.optJSONObject("default") ?: JSONObject()
        val overrideDefault = overrideConfig.optJSONObject("default") ?: JSONObject()
        val defaultDefaultMap = createConfigMapFromJson(defaultDefault)
        val overrideDefaultMap = createConfigMapFromJson(overrideDefault)
        // In Map plus, the right operand wins on duplicate keys: if both maps define "home", the
        // override's item replaces the default's whole item, not field by field.
        val defaultDefaultFinal = defaultDefaultMap + overrideDefaultMap

        // Create site category/ux mode map
        val defaultUnmanaged = defaultConfig.optJSONObject(siteCategory) ?: JSONObject()
        val overrideUnmanaged = overrideConfig.optJSONObject(siteCategory) ?: JSONObject()

        // The uxMode section is preferred and falls back to the category's "default" section. For
        // example, uxMode "kids" with no "kids" section uses managed.default.
        val defaultUnmanagedDefault = defaultUnmanaged.optJSONObject(uxMode)
            ?: defaultUnmanaged.optJSONObject("default") ?: JSONObject()
        val overrideUnmanagedDefault = overrideUnmanaged.optJSONObject(uxMode)
            ?: overrideUnmanaged.optJSONObject("default") ?: JSONObject()

        val defaultUnmanagedDefaultMap = createConfigMapFromJson(defaultUnmanagedDefault)
        val overrideUnmanagedDefaultMap = createConfigMapFromJson(overrideUnmanagedDefault)
        val defaultUnmanagedDefaultFinal =
            defaultUnmanagedDefaultMap + overrideUnmanagedDefaultMap

        // Category entries replace general entries with the same id. Precedence is: category
        // override, then category default, then general override, then general default.
        return defaultDefaultFinal + defaultUnmanagedDefaultFinal
    }

    private fun readTVDefaultMenuList(): List<MainNavListItem> {
        // A missing key gives an empty array and so an empty supported list.
        val mainNavSupportedList = readTVMenuList("main_nav_supported_list_tv_v2")
        val listType = object : TypeToken<List<MainNavListItem>>() {}.type
        return Gson().fromJson(mainNavSupportedList.toString(), listType)
    }

    private fun readTVDisplayOrderList(): MutableList<MainNavDisplayItem> {
        val mainNavDisplayOrderList = readTVMenuList("main_nav_display_order_tv_v2")
        val listType = object : TypeToken<MutableList<MainNavDisplayItem>>() {}.type
        return Gson().fromJson(mainNavDisplayOrderList.toString(), listType)
    }

    private fun readTVMenuList(configKey: String): JSONArray {
        return if (clientConfig.hasKey(configKey)) {
            clientConfig.getJsonArray(configKey)
        } else {
            JSONArray()
        }
    }

    private fun shouldShowOlympicsMenu(): Boolean {
        // The org.json getBoolean call throws JSONException if display_on_main_nav is absent or
        // not a boolean.
        val showMenu = clientConfig.getJsonObject("winter_olympics_menu")
            .getBoolean("display_on_main_nav")
        return showMenu && isWinterOlympicsActive()
    }

    /**
     * Update menu item based on conditions
     */
    private fun updateConditionalMenuItems(displayList: MutableList<MainNavDisplayItem>): MutableList<MainNavDisplayItem> {
        // Add the conditions as needed in this function.
        if (!isDvrSupported()) {
            // Only dvr entries marked conditional are removed; a dvr entry with any other
            // visibility stays.
            displayList.removeAll { item -> item.id == "dvr" && item.visibility == "conditional" }
        }

        // These flags are read from AppManager.clientConfig, not from the clientConfig passed to
        // the constructor.
        if (!AppManager.clientConfig.isEnabled("enable_multiview")) {
            displayList.removeAll { item -> item.id == "multiview" }
        }

        if (!AppManager.clientConfig.isEnabled("enable_sports_hub_v2")) {
            displayList.removeAll { item -> item.id == "sports" }
        }

        if (!AppManager.clientConfig.isEnabled("enable_shows_screen_v2")) {
            displayList.removeAll { item -> item.id == "shows" }
        }

        if (!AppManager.clientConfig.isEnabled("enable_movies_screen_v2")) {
            displayList.removeAll { item -> item.id == "movies" }
        }

        // The same list is changed in place and returned, so the caller's list and the result are
        // one object.
        return displayList
    }
}
