package com.symerex.client.connect.core

object FireTVDependencyUtils {
    // resolved reflectively; null when the implementation class is not on the classpath
    val fireTVDependencyProvider: FireTVDependencyProvider? by lazy {
        try {
            // Only a missing class yields null; other failures propagate from the first access.
            Class.forName("com.symerex.client.connect.mobile.FireTVDependencyProviderImpl").newInstance() as FireTVDependencyProvider
        } catch (e: ClassNotFoundException) {
            null
        }
    }
}
