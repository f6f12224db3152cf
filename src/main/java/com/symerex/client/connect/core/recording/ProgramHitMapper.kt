package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.SearchHitDetails
import io.reactivex.rxjava3.functions.Function

/**
 * Turns a program search hit (one that ProgramHitFilter passed) into the program's content.
 */
class ProgramHitMapper private constructor() : Function<Any, Any> {

    override fun apply(hit: Any): Any = ContentDataMapper.fromProgram((hit as SearchHitDetails).result.program)

    companion object {
        @JvmField
        val INSTANCE = ProgramHitMapper()
    }
}
