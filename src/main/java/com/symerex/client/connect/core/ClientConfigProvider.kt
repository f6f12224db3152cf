package com.symerex.client.connect.core

import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/** The client configuration of the app's graph, for code that holds no component. */
object ClientConfigProvider {

    @JvmStatic
    fun getConfig(): ClientConfig = AppManager.dependencies.getClientConfig()
}
