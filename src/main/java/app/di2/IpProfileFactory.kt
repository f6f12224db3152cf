/*
 * Both providers are resolved on every get() before kind is checked. Kind 0 then builds an
 * IPChecker from an AuthController and a NetworkManager, and any other kind builds an
 * OttAppProvider from a ProfileManager and a ClientConfig.
 */
package app.di2

import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.login.IPChecker
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import javax.inject.Provider

class IpProfileFactory(
    private val owner: AppScope,
    private val primaryProvider: Provider<*>,
    private val secondaryProvider: Provider<*>,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any {
        val primary = primaryProvider.get()
        val secondary = secondaryProvider.get()
        // The casts tie each kind to its provider types, so wiring providers of the wrong types
        // for a kind fails with a ClassCastException at get(), not at construction.
        return when (kind) {
            0 -> IPChecker(primary as AuthController, secondary as NetworkManager)
            else -> OttAppProvider(primary as ProfileManager, secondary as ClientConfig)
        }
    }
}
