/*
 * Orders content items by season number, each side read from its program data through
 * RecordingUtils.parseIntOrMax and compared as integers.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

class SeasonNumberComparator: Comparator<ContentData> {
    override fun compare(thiz: ContentData, other: ContentData): Int = RecordingUtils.parseIntOrMax(thiz.programData?.season_number).compareTo(
        RecordingUtils.parseIntOrMax(other.programData?.season_number)
    )
}
