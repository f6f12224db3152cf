/*
 * Combines a recording result and a program result into one content result. A failed recording
 * result is passed through unchanged. A successful one becomes ContentData, with program data
 * attached only when the program result also succeeded, so a missing program never fails the pair.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Recording

object RecordingProgramCombiner : io.reactivex.rxjava3.functions.BiFunction<Any, Any, Any> {
    override fun apply(
        result: Any,
        program: Any
    ): Any {
        result as Result2<Recording>
        program as Result2<ContentData>
        return when (result) {
            is Result2.Failure -> result
            is Result2.Success -> Result2.Success(
                ContentDataMapper.toContentData(
                    result.value,
                    if (program is Result2.Success) program.value.programData else null,
                    false
                )
            )
        }
    }
}
