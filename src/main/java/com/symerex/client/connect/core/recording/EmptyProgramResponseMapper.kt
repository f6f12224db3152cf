package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramResponse

object EmptyProgramResponseMapper : D9.o_2<Any, Any> {
    /**
     * Ignores its input and always returns a new, empty ProgramResponse.
     */
    override fun apply(o: Any) = ProgramResponse()
}
