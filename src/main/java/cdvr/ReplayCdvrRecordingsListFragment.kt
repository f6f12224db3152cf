package cdvr

/**
 * The list of cloud DVR replay recordings; its [presenter] reloads it after an action.
 */
interface ReplayCdvrRecordingsListFragment {
    val presenter: Presenter

    fun interface Presenter {
        fun reload()
    }
}
