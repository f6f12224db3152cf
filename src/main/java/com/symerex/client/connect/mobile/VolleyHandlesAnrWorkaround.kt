package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks
import java.io.File

/**
 * The first HTTP request used to create the response cache folder on the main thread, which could
 * stall the first screen long enough for an ANR. The folder is made here on a worker thread.
 */
class VolleyHandlesAnrWorkaround : AppManagerTasks.Task() {
    override fun execute() {
        val cacheDir = File(getApp().cacheDir, "http")
        Thread({ cacheDir.mkdirs() }, "http-cache-dir").start()
    }
}
