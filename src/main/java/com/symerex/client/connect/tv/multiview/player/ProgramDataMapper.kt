package com.symerex.client.connect.tv.multiview.player

import D9.o_2
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.ProgramData

/**
 * Maps fetched [ProgramData] to content data.
 */
object ProgramDataMapper : o_2<Any, Any> {
    /**
     * The input must be ProgramData or the cast throws.
     */
    @Throws(Exception::class)
    override fun apply(programData: Any): Any {
        return ContentDataMapper.toContentData(programData as ProgramData)
    }

}
