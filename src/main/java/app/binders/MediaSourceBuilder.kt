package app.binders

/**
 * The media source set-up an app.player.PlaybackSession is made with (its config field, its only
 * user). No code in the app makes a PlaybackSession of that kind or reads a member of its set-up,
 * so none is declared here.
 */
class MediaSourceBuilder
