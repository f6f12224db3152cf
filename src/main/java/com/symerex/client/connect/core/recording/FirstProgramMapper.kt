/*
 * Rx function that turns a ProgramResponse into a Result2: Success wrapping the first program as
 * ContentData, or Result2.Empty when there are no programs.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.ProgramResponse
import com.symerex.client.util.StringUtils

object FirstProgramMapper : io.reactivex.rxjava3.functions.Function<Any, Any> {

    override fun apply(response: Any): Any {
        // Any input that is not a ProgramResponse fails this cast with ClassCastException.
        val programs = (response as ProgramResponse).programs
        val data: Result2<*>
        if (StringUtils.isNotEmpty(programs))
            // Only the first program is mapped, and any later programs in the response are
            // dropped.
            data = Result2.Success(ContentDataMapper.fromProgram(programs[0]))
        else
            data = Result2.Empty
        return data
    }
}
