package app.series

/**
 * RecordingSupplier's name for the latest-episode consumer: kind 1 narrows the episode to the
 * pending items when entitlements are skipped, then keeps it as the series' nextContent.
 */
typealias EpisodeListHandler = LatestEpisodeConsumer
