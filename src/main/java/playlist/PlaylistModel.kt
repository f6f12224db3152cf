package playlist

/** The playlist a playback belongs to, as the player reports it with its subscription type. */
interface PlaylistModel
