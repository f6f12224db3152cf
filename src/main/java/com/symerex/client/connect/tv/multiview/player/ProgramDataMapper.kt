/*
 * RxJava mapping step that turns fetched ProgramData into content data through ContentDataMapper;
 * typed Any to Any, so any other input type throws ClassCastException.
 */
package com.symerex.client.connect.tv.multiview.player

import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.ProgramData

/**
 * Maps fetched [ProgramData] to content data.
 */
object ProgramDataMapper : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(programData: Any): Any {
        return ContentDataMapper.fromProgram(programData as ProgramData)
    }

}
