package com.symerex.client.connect.core

import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * The client config that the backend sets for this app, for code that has no dependency graph at
 * hand (e.g. PlaybackConfiguration's list of models without a secure decoder).
 */
object RemoteConfig {
    @JvmStatic
    fun getInstance(): ClientConfig = AppManager.dependencies!!.getClientConfig()
}
