package tracks

/** The tracks of a stream, in order (app.dispatch4.DispatchAdapter kind 10 copies [entries]). */
class TrackList(@JvmField val entries: List<Any>)
