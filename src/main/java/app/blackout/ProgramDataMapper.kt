/*
 * Wraps each ProgramData from the guide in an EpgProgramEntry, one output per input, for use as an
 * RxJava map step.
 */
package app.blackout

import io.reactivex.rxjava3.functions.Function as Function2
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.rest.data.ProgramData

class ProgramDataMapper<T, R> : Function2<Any, Any> {

    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        val program = o as ProgramData
        return EpgProgramEntry(program)
    }
}
