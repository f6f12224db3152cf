/*
 * Resolves the source provider on each get(). Kind 0 wraps a NetworkManager in a new
 * EchoIPChecker, and any other kind treats the source as a Context and returns a new
 * LocationChecker.
 */
package app.di2

import android.content.Context
import app.echo.EchoIPChecker
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.util.NetworkManager
import javax.inject.Provider

class NetworkLocationFactory(
    private val owner: AppScope,
    private val sourceProvider: Provider<*>,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any {
        val source = sourceProvider.get()
        return when (kind) {
            0 -> EchoIPChecker(source as NetworkManager)
            else -> {
                val context = source as Context
                LocationChecker(context).apply {
                    // Every LocationChecker handed out by this factory starts with enabled set to
                    // false.
                    enabled = false
                }
            }
        }
    }
}
