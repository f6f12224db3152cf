/*
 * Maps a search hit to content by passing its result's program through
 * ContentDataMapper.fromProgram.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.rest.data.SearchHitDetails

object LegacySearchHitContent : Function1<SearchHitDetails, Any?> {
    override fun invoke(hit: SearchHitDetails): Any? =
        ContentDataMapper.fromProgram(hit.result.program)
}
