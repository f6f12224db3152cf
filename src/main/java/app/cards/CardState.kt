package app.cards

/**
 * What a recording card shows, worked out once by CardBinder.bindContent and then applied to the
 * card's views by the binder's applyState.
 */
data class CardState(
    val highlighted: Boolean,
    /** Whether the content can be played now (ContentAvailability). */
    val available: Boolean,
    val title: String,
    /** The "expires in" text of a replay; empty otherwise. */
    val expiresText: String,
    /** The spoken description of the video quality tag; empty when no tag shows. */
    val qualityDescription: String,
    val channelName: String,
    val subtitle: String,
    /** The parental guidance rating. */
    val rating: String?,
    val accessibilityText: String?
)
