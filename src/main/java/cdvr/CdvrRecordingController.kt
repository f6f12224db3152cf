package cdvr

/**
 * Acts on a cloud DVR recording; its [listener] hears when a confirmed action changed it.
 */
interface CdvrRecordingController {
    val listener: Listener

    fun interface Listener {
        fun onChanged(changed: Boolean)
    }
}
