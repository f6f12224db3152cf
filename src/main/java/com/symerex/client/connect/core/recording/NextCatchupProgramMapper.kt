package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.OptionalResult
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.functions.Function

/**
 * The next catch-up program after a recording ([program], the airing that follows it on the
 * channel): its catch-up recording when the guide offers one, else Empty.
 */
class NextCatchupProgramMapper(private val program: ProgramData) : Function<Result2<*>, Any> {
    override fun apply(details: Result2<*>): Any {
        if (details is Result2.Success<*>) {
            return OptionalResult.Success(details.value)
        }
        AppLogger.getInstance().debug("NextCatchupProgramMapper", "No catch-up details for program {}", program.id)
        return OptionalResult.Empty.instance
    }
}
