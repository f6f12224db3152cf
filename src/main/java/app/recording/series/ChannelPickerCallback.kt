package app.recording.series

/**
 * What a TV dialog (app.screens.BaseTvDialogFragment.dismissTarget, e.g. the series channel
 * picker) tells when it is dismissed: the picker's listener hears onDismissed once.
 */
class ChannelPickerCallback(@JvmField var picker: Listener?) {

    fun interface Listener {
        fun onDismissed()
    }
}
