package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramResponse
import java.util.concurrent.Callable

/**
 * Looks a program up again by its id, for the playback paths that lost it (content2.ResultMapper
 * kind 6 falls back to it when the first lookup fails). Kind 1 asks the guide for the program's
 * details (RecordingApiService.search) and answers them as a ProgramResponse, whose first program
 * FirstProgramMapper then maps; an unknown id gives an empty program list.
 */
class RecordingCallable(val programId: String, val kind: Int) : Callable<Any> {

    override fun call(): Any {
        val details = RecordingManager.api.search(programId).blockingGet()
        val response = ProgramResponse()
        response.programs = details.hits.orEmpty().mapNotNull { it.result?.program }
        return response
    }
}
