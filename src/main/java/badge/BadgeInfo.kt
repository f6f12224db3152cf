package badge

/**
 * Container class for badge status information.
 *
 * This data class represents the various pieces of information needed to display
 * status badges and progress indicators for video content. It includes airing status,
 * recording status, viewing progress, and various content flags.
 *
 * Used by [BadgeInfoProvider] to transport badge data from business logic to UI layer,
 * which then uses this information to update the corresponding [BadgeView] elements
 * through [BadgeBinder].
 */
data class BadgeInfo(
    var progress: Int = 0,
    var duration: Int = 0,
    var airingStatus: String = "",
    var recordingStatus: String = "",
    var scheduledDate: Long = 0,
    var isNew: Boolean = false,
    var isWatched: Boolean = false,
)
