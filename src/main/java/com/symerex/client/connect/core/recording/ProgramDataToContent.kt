/*
 * Adapts ContentDataMapper.fromProgram to a Function1, so a single ProgramData can be passed
 * wherever such a function is expected.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.ProgramData

object ProgramDataToContent : Function1<com.symerex.client.rest.data.ProgramData, Any?> {
    override fun invoke(program: com.symerex.client.rest.data.ProgramData): Any? =
        ContentDataMapper.fromProgram(program)
}
