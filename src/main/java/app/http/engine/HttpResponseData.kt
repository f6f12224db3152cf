/*
 * Holds a received response's status, headers, version, body channel and call context. requestTime
 * comes from the caller, while responseTime is set once, at construction, from
 * GmtDateUtils.fromTimestamp(null).
 */
package app.http.engine

import app.util.date.GmtDate
import app.util.date.GmtDateUtils
import io.ktor.http.j_2
import io.ktor.http.q_2
import io.ktor.http.r_2
import io.ktor.utils.io.ByteReadChannel
import kotlin.coroutines.CoroutineContext

class HttpResponseData(
    val statusCode: r_2,
    val requestTime: GmtDate,
    val headers: j_2,
    val version: q_2,
    val body: ByteReadChannel,
    val callContext: CoroutineContext
) {

    val responseTime: GmtDate = GmtDateUtils.fromTimestamp(null)

    override fun toString(): String = "HttpResponseData=(statusCode=$statusCode)"
}
