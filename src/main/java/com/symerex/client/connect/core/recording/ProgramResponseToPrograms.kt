/*
 * Expands a ProgramResponse into an Observable that emits its programs one by one, ready to be
 * flattened into a larger stream.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.ProgramResponse
import rx.Observable

object ProgramResponseToPrograms : Function1<ProgramResponse, Observable<com.symerex.client.rest.data.ProgramData>> {
    override fun invoke(response: ProgramResponse): Observable<com.symerex.client.rest.data.ProgramData> =
        Observable.from(response.programs)
}
