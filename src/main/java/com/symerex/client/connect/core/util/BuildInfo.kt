package com.symerex.client.connect.core.util

import java.util.Properties

/**
 * What the build was made for: version, variant, carrier and operator, the OAuth client and the playback
 * directives. The values come from build-info.properties on the class path, written with the build; a
 * value the file leaves out reads as "".
 */
object BuildInfo {

    private val values: Properties by lazy {
        val properties = Properties()
        BuildInfo::class.java.classLoader?.getResourceAsStream("build-info.properties")?.use { properties.load(it) }
        properties
    }

    private fun value(key: String): String = values.getProperty(key, "")

    @JvmStatic
    fun getVersionName(): String = value("version_name")

    @JvmStatic
    fun appVersion(): String = getVersionName()

    @JvmStatic
    fun buildVariant(): String = value("build_variant")

    @JvmStatic
    fun getCarrier(): String = value("carrier")

    @JvmStatic
    fun getOperator(): String = value("operator")

    @JvmStatic
    fun getOauthClientId(): String = value("oauth_client_id")

    @JvmStatic
    fun getOauthClientSecret(): String = value("oauth_client_secret")

    @JvmStatic
    fun getBaseDirective(): String = value("base_directive")

    @JvmStatic
    fun getExtraDirective(): String = value("extra_directive")

    /** The host of the backend's secure (identity) calls that the build names; "" when it names none. */
    @JvmStatic
    fun getSecureHost(): String = value("secure_host")
}
