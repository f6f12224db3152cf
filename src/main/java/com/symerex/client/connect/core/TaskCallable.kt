package com.symerex.client.connect.core

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import java.io.IOException
import java.util.concurrent.Callable

/**
 * Callable whose work is selected by [type].
 */
class TaskCallable(private val payload: Any, private val type: Int): Callable<Any> {
    /**
     * type 0 runs the startup task and returns Unit. Type 1 returns the next page, or an empty
     * list without an iterator. Others read the advertising id info.
     */
    @Throws(GooglePlayServicesNotAvailableException::class, IOException::class)
    override fun call(): Any {
        return when (type) {
            0 -> {
                val getDefaultTimeZoneId = payload as AppManagerTasks.StartupTask
                getDefaultTimeZoneId.run()
                Unit
            }
            1 -> {
                val getProgram = payload as BaseRecordingDataSource
                getProgram.contentCache?.next() ?: emptyList<Any>()
            }
            else -> AdvertisingIdClient.getAdvertisingIdInfo(payload as Context)
        }
    }
}
