package com.symerex.client.connect.core.ott

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData

/** OTT provider rules read from the client config and the loaded provider list. */
object OttUtils {

    private const val SUPPORTED_PROVIDER_TYPE_KEY = "supported_provider_type"

    /** The client config's supported provider types, null when it names none or cannot be read. */
    private fun supportedTypeConfig(): SupportedProviderTypeConfig? {
        val json = AppManager.dependencies.getClientConfig().getString(SUPPORTED_PROVIDER_TYPE_KEY)
        if (json.isEmpty()) return null
        return try {
            Gson().fromJson(json, SupportedProviderTypeConfig::class.java)
        } catch (e: JsonParseException) {
            null
        }
    }

    /**
     * The user may choose among providers only when the client config names unmanaged provider
     * types (the managed ones are always shown).
     */
    @JvmStatic
    fun isProviderSelectionSupported(): Boolean {
        val unmanaged: Map<String, String>? = supportedTypeConfig()?.unmanaged
        return !unmanaged.isNullOrEmpty()
    }

    /** The supported provider types (managed then unmanaged) as a comma list, null for all types. */
    @JvmStatic
    fun supportedProviderTypes(): String? {
        val config = supportedTypeConfig() ?: return null
        val managed: Map<String, String>? = config.managed
        val unmanaged: Map<String, String>? = config.unmanaged
        val types = managed.orEmpty().keys + unmanaged.orEmpty().keys
        return if (types.isEmpty()) null else types.joinToString(",")
    }

    /** True when the content comes from one of the loaded OTT provider apps. */
    @JvmStatic
    fun isOtt(content: ContentData?): Boolean {
        val providerId = content?.providerId ?: return false
        return AppManager.dependencies.getOttAppProvider().apps.containsKey(providerId)
    }

    /**
     * Whether content of the OTT provider [providerId] (ContentData.getOttInfo) is kept from the
     * app's own player: it plays in the provider's app.
     */
    @JvmStatic
    fun isOttRestricted(providerId: String?): Boolean =
        providerId != null && AppManager.dependencies.getOttAppProvider().apps.containsKey(providerId)
}
