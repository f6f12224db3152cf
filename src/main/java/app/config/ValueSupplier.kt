package app.config

import com.symerex.client.connect.core.datasources.BaseRecordingDataSource
import io.objectbox.query.Query
import java.util.concurrent.Callable

/**
 * [Callable] whose result depends on [mode]:
 * - 0 = the payload string
 * - 1 = the next list of recordings from the data source's cursor, or an empty list
 * - any other value = the first result of an ObjectBox query
 */
internal class ValueSupplier(private val payload: Any, private val mode: Int) : Callable<Any?> {

    /**
     * The payload must match the mode: String for 0, BaseRecordingDataSource for 1, Query
     * otherwise. Any other type throws ClassCastException.
     */
    override fun call(): Any? = when (mode) {
        0 -> payload as String
        // A null cursor or a null next() both yield an empty list instead of null.
        1 -> (payload as BaseRecordingDataSource).recordingCursor?.next() ?: emptyList<Any>()
        else -> {
            val q = payload as Query<Any>
            q.findFirst()
        }
    }
}
