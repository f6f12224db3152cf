/*
 * Replaces any input with a new, empty ProgramResponse in an RxJava mapping step.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramResponse

object EmptyProgramResponseMapper : io.reactivex.rxjava3.functions.Function<Any, Any> {
    override fun apply(o: Any) = ProgramResponse()
}
