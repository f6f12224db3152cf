package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.util.Result
import com.symerex.client.rest.data.ProgramData
import io.reactivex.rxjava3.functions.Function
import kotlin.Pair

/** Maps a successful [Result] to a successful result holding a Pair of [ProgramData] and its data */
class ProgramPairMapper(val programData: ProgramData) : Function<Result<*>, Result<*>> {
    /**
     * Any result that is not a Success becomes Result.Failure, so the details of t are dropped.
     */
    override fun apply(t: Result<*>): Result<*> = when (t) {
        is Result.Success -> Result.Success(Pair(programData, t.data))
        else -> Result.Failure
    }
}
