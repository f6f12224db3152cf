package models

/**
 * One recording row of a series' recordings list: what its card shows and reads out.
 */
class RecordingViewModel(
    val title: String?,
    val channelName: String?,
    val timeText: String?,
    val episodeNumber: String?,
    val episodeTitle: String?,
    val isNew: Boolean
)
