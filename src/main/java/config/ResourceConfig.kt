package config

import com.symerex.client.connect.core.AppManager

/**
 * Settings that a build can fix in its resources, over what the backend configures.
 */
object ResourceConfig {
    object Overrides {
        /**
         * The build's bool resource "display_channel_number" when it defines one; null (no override)
         * otherwise.
         */
        @JvmStatic
        fun displayChannelNumber(): Boolean? = readBool("display_channel_number")

        private fun readBool(name: String): Boolean? {
            val context = AppManager.appContext ?: return null
            val id = context.resources.getIdentifier(name, "bool", context.packageName)
            return if (id == 0) null else context.resources.getBoolean(id)
        }
    }
}
