package com.symerex.client.connect.core.datasources

/**
 * Which recordings a recordings request asks for: the recordings screen's lists (all, TV, movies,
 * upcoming, recently deleted, the user's own), as the recordings source (content.ContentSupplier
 * kind 2) answers them.
 */
enum class RecordingRequestType {
    ALL,
    TV,
    MOVIES,
    UPCOMING,
    RECORD_TV,
    RECORD_RECENTLY_DELETED,
    RECORD_MOVIES,
    MY_RECORDINGS;

    /**
     * The names the manage-recordings lists and tabs (ManageRecordingsModel, app.recordings.tabs) and
     * the PCD "recentlyrecorded" row give the same requests: a series list is the all list (the source's
     * own content: the scheduled source's series recordings, the recorded source's one recording a
     * series), the individual movies are the movies list, the individual episodes the TV list (the
     * source's tv recordings of series that are not recorded as a whole, one a series: its
     * UniqueSeriesFilter over the individual episodes' cursor), and all is all.
     */
    companion object {
        @JvmField
        val SERIES = ALL

        @JvmField
        val INDIVIDUAL_ALL = ALL

        @JvmField
        val INDIVIDUAL_EPISODE = TV

        @JvmField
        val INDIVIDUAL_MOVIES = MOVIES
    }
}
