package com.symerex.client.connect.core.util.clientconfig

/**
 * The TV screens' UI switches from the client config; a key the config lacks is off. Read by
 * app.tv.details.ContentRowPresenter (isEnabled: the focus coming back to a details row waits for
 * its layout) and app.tv.filter.InlineRowPresenter (isHeaderFocusable), its only users.
 */
class UiConfig(private val config: ClientConfig) {

    fun isEnabled(): Boolean = config.getBoolean("ui_config_enabled")

    fun isHeaderFocusable(): Boolean = config.getBoolean("header_focusable")
}
