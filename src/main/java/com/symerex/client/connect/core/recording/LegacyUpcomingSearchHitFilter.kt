/*
 * Keeps only search hits whose program starts after TimeUtil.offsetFromNow(5).
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SearchHitDetails
import com.symerex.client.util.TimeUtil

object LegacyUpcomingSearchHitFilter : Function1<SearchHitDetails, Boolean> {
    override fun invoke(hit: SearchHitDetails): Boolean {
        // The null checks short-circuit, so start_time is read only when result and program exist.
        return hit.result != null &&
                hit.result.program != null &&
                hit.result.program.start_time > TimeUtil.offsetFromNow(5)
    }
}
