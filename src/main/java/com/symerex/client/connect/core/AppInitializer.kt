package com.symerex.client.connect.core

import com.symerex.client.connect.core.log.AppLogger

/**
 * The app's start-up initializers; app.browse.CallbackDispatcher2 kind 22 is the error callback of
 * their run.
 */
class AppInitializer {

    companion object {
        /** A failed initializer is logged under its class name; the start goes on without it. */
        @JvmStatic
        fun handleError(initializer: AppInitializer, error: Throwable?) {
            AppLogger.getInstance().error(initializer.javaClass.simpleName, "Initialization failed: ${error?.message}")
        }
    }
}
