/*
 * Carries the existing and the latest series recordings together as one value, with data-class
 * equality.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecording

data class SeriesRecordingUpdate(
    val existing: Collection<SeriesRecording?>,
    val latest: Collection<SeriesRecording?>,) {
}
