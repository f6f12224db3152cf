package actions

import com.symerex.client.connect.core.datasources.DetailsByIdDataSource
import io.reactivex.rxjava3.functions.Action

/**
 * Runs when a list's load ends, with or without error. Kind 8: the one item of
 * [DetailsByIdDataSource] has been looked up, so the list is done (no further page) and no longer
 * loading. Other kinds belong to lists that do not create this action.
 */
class TerminateAction(private val target: Any, private val kind: Int) : Action {
    override fun run() {
        when (kind) {
            8 -> {
                val source = target as DetailsByIdDataSource
                source.hasMore = false
                source.loading = false
            }
            else -> throw IllegalArgumentException("TerminateAction kind $kind has no list")
        }
    }
}
