/*
 * Holds one shared log tag, taken from the presenter's simple class name.
 */
package com.symerex.client.connect.mobile.recordings

object RecordingsTags {
    @JvmField
    val TAG: String = SeriesRecordingsPresenter::class.java.simpleName
}
