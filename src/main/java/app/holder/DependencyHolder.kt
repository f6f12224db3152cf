package app.holder

import com.symerex.client.connect.core.AppManager

/**
 * Reads one dependency of the app's graph, picked by [kind], each time [dependency] is read:
 * kind 17 is the LoginController.
 */
class DependencyHolder(private val kind: Int) {
    val dependency: Any
        get() = when (kind) {
            17 -> AppManager.dependencies.getLoginController()
            else -> throw IllegalArgumentException("Unknown dependency kind $kind")
        }
}
