package cache

import android.content.Context
import java.io.File

/**
 * The process's cache manager over the app's cache directory. Start-up builds it once with
 * [Factory] (AppManagerTasks.InitCacheManager) and publishes it as [instance].
 */
class CacheManager(val directory: File) {

    /** Builds the manager over the application's own cache directory. */
    class Factory {
        fun create(context: Context): CacheManager = CacheManager(context.applicationContext.cacheDir)
    }

    companion object {
        @JvmStatic
        var instance: CacheManager? = null
    }
}
