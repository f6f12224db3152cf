/*
 * get() maps kind 1 to CallbackShim() and kind 0 to a new DefaultDnsSource. Any other kind returns
 * whatever the static AppPreferences.getInstance() returns, the only branch that does not
 * construct its object here.
 */
package app.di2

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DefaultDnsSource
import com.symerex.client.connect.core.util.AppPreferences
import javax.inject.Provider

/**
 * Utility bindings, selected by [kind].
 */
class UtilityFactory(
    private val owner: AppScope,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any = when (kind) {
        1 -> CallbackShim()
        0 -> {
            val context = AppManager.appContext as AppManager
            DefaultDnsSource()
        }
        else -> AppPreferences.getInstance()
    }
}
