package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.datasources.ContentData

/** Compare [ContentData] by the soft delete time of their recording, latest first */
class SoftDeleteTimeComparator: Comparator<ContentData> {
    /**
     * other is passed first, which reverses the order of thiz and other.
     */
    override fun compare(thiz: ContentData, other: ContentData) =
        compareValues(other.recording.soft_delete_time, thiz.recording.soft_delete_time)
}
