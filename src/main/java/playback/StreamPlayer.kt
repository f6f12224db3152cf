package playback

import java.util.concurrent.CopyOnWriteArrayList

/**
 * A stream's player as the raw data that the stream carries (timed metadata) is handed on: each
 * listener in [dataListeners] gets every piece, in the order the listeners were added.
 */
class StreamPlayer {

    /** Takes one piece of the stream's raw data. */
    fun interface DataListener {
        fun onData(data: ByteArray)
    }

    val dataListeners: MutableList<DataListener> = CopyOnWriteArrayList()
}
