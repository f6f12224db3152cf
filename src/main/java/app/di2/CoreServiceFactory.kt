/*
 * get() builds a new service on every call and picks its type by kind: 0 gives a
 * CacheBusterListener, 1 a MediaSessionHelper, 2 a NetworkManager over the app context, and any
 * other value a RetaLogManager.
 */
package app.di2

import app.cache.CacheBusterListener
import app.media.session.MediaSessionHelper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.RetaLogManager
import com.symerex.client.connect.core.util.NetworkManager
import javax.inject.Provider

class CoreServiceFactory(
    private val owner: AppScope,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any = when (kind) {
        1 -> {
            val context = AppManager.appContext as AppManager
            MediaSessionHelper()
        }
        // The !! throws a NullPointerException while AppManager.appContext is still null, so kind
        // 2 can be resolved only after that context is set.
        2 -> NetworkManager(AppManager.appContext!!)
        0 -> CacheBusterListener()
        else -> RetaLogManager()
    }
}
