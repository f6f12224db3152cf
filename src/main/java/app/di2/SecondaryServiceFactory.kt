/*
 * get() needs no providers and returns a new StreamRequesterImpl for kind 0 and a new
 * SecondaryHelper for any other kind.
 */
package app.di2

import app.media.session.StreamRequesterImpl
import app.secondary.SecondaryHelper
import com.symerex.client.connect.core.AppManager
import javax.inject.Provider

/**
 * Second batch of core services, selected by [kind].
 */
class SecondaryServiceFactory(
    private val owner: AppScope,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any = when (kind) {
        0 -> {
            val context = AppManager.appContext as AppManager
            StreamRequesterImpl()
        }
        else -> SecondaryHelper()
    }
}
