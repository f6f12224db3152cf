/*
 * Orders content items by season through the injected season comparator. Only when that comparison
 * reports a tie does it compare episode numbers, each read from the program data through
 * RecordingUtils.parseIntOrMax.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

/**
 * Compares [ContentData] order first base on seasonComparator then compare their episode_number
 */
class EpisodeNumberComparator(val seasonComparator: SeasonNumberComparator) :
    Comparator<ContentData> {
    override fun compare(thiz: ContentData, other: ContentData): Int {
        var comparison = seasonComparator.compare(thiz, other)
        if (comparison == 0) {
            comparison = RecordingUtils.parseIntOrMax(thiz.programData?.episode_number).compareTo(
                RecordingUtils.parseIntOrMax(other.programData?.episode_number)
            )
        }
        return comparison
    }
}
