package app.di2

import android.content.Context
import app.recording3.ObjectBoxRecordingDao
import com.symerex.client.connect.core.pcd.PCDUtilsHolder
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.rest.data.MyObjectBox
import com.symerex.client.rest.MobiRestConnector
import okhttp3.Cache
import java.io.File
import javax.inject.Provider

/**
 * Kind 0 needs a Context and opens a store named recordings. Kind 1 builds an okhttp Cache over a subdirectory
 * of the context's cache directory. Any other kind needs an AppPreferences.
 */
class StorageFactory(
    owner: Any,
    private val sourceProvider: Provider<*>,
    private val kind: Int
) : Provider<Any> {
    override fun get(): Any {
        val source = sourceProvider.get()
        return when (kind) {
            0 -> {
                val context = source as Context
                val builder = MyObjectBox.builder()
                builder.name("recordings")
                builder.androidContext(context)
                ObjectBoxRecordingDao(builder.build())
            }

            1 -> Cache(
                File(
                    (source as Context).cacheDir,
                    "sampleco_http_cache"
                ),
                MobiRestConnector.CACHE_SIZE.toLong()
            )

            else -> PCDUtilsHolder(source as AppPreferences)
        }
    }
}
