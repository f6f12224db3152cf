package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchHitDetails
import io.reactivex.rxjava3.functions.Predicate

/**
 * Passes the search hits that a series recording can record: a recordable program on a channel
 * the hit names. Hits without a program or a channel are dropped.
 */
class ProgramHitFilter private constructor() : Predicate<Any> {

    override fun test(hit: Any): Boolean {
        val result = (hit as SearchHitDetails).result ?: return false
        val program = result.program ?: return false
        return RecordingUtils.isRecordable(program) && result.channel != null
    }

    companion object {
        @JvmField
        val INSTANCE = ProgramHitFilter()
    }
}
