package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.AppManager
import java.net.URL

/**
 * What the media requests say about the app: the operator's carrier, product and version (the
 * parts of the REST settings' carrier/product/version), the secure services' host, and the host
 * override that a build may set for the media hosts (none in this build).
 */
object AppInfoUtils {

    private fun carrierProductVersion(): List<String> =
        AppManager.dependencies.restSettingsProvider.get().carrierProductVersion.split("/")

    @JvmStatic
    fun getCarrier(): String = carrierProductVersion().getOrElse(0) { "" }

    @JvmStatic
    fun getProduct(): String = carrierProductVersion().getOrElse(1) { "" }

    @JvmStatic
    fun getVersion(): String = carrierProductVersion().getOrElse(2) { "" }

    /** The host of the secure (DRM licence) services. */
    @JvmStatic
    fun getSecureHost(): String = AppManager.dependencies.getSecureRestUrlProvider().get().drmLMServerURL31.host

    /** The host that replaces the media hosts of the templates; null: no override. */
    @JvmStatic
    fun getHostOverride(): String? = null

    /** Puts the override host (when there is one) into the url in place of its own host. */
    @JvmField
    val applyHostOverride: (String?, String) -> String = { host, url ->
        if (host.isNullOrEmpty()) url else {
            val parsed = URL(url)
            URL(parsed.protocol, host, parsed.port, parsed.file).toString()
        }
    }
}
