/*
 * Resolves its single source provider on each get() and wraps the result in a new object chosen by
 * kind. Kind 0 gives a DisasterRecoveryManager, and the source must be a ProfileManager. Any other
 * kind gives a NotificationHelper, and the source must be AppPreferences.
 */
package app.di2

import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.notification.NotificationHelper
import com.symerex.client.connect.core.util.AppPreferences
import javax.inject.Provider

class ManagerFactory(
    private val owner: AppScope,
    private val sourceProvider: Provider<*>,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any {
        val source = sourceProvider.get()
        return when (kind) {
            0 -> DisasterRecoveryManager(source as ProfileManager)
            else -> NotificationHelper(source as AppPreferences)
        }
    }
}
