package com.symerex.client.connect.core.datasources

/**
 * Which recordings a recordings request asks for: the recordings screen's lists (all, TV, movies,
 * upcoming, recently deleted, the user's own) and the scheduled series and individual recordings.
 */
enum class RecordingRequestType {
    ALL,
    TV,
    MOVIES,
    UPCOMING,
    RECORD_TV,
    RECORD_RECENTLY_DELETED,
    RECORD_MOVIES,
    MY_RECORDINGS,
    SERIES,
    INDIVIDUAL_ALL,
    INDIVIDUAL_EPISODE,
    INDIVIDUAL_MOVIES
}
