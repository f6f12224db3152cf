package cdvr

/**
 * The list of cloud DVR replay recordings; its [presenter] reloads it after an action.
 */
interface ReplayCdvrRecordingsListFragment {
    val presenter: ReplayCdvrRecordingsPresenter
}

/** Reloads a [ReplayCdvrRecordingsListFragment]'s list. */
fun interface ReplayCdvrRecordingsPresenter {
    fun reload()
}
