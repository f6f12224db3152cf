package app.playflow

/**
 * The request a TV playback flow was started with: the same thing as the click's or deep link's
 * [navigation.PlaybackRequest] (its content, how it starts).
 */
typealias PlaybackFlowRequest = navigation.PlaybackRequest
