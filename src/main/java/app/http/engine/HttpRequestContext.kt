/*
 * Describes a request by method, url and attributes plus a coroutineContext, which makes every
 * implementation also a CoroutineScope.
 */
package app.http.engine

import io.ktor.http.C_2
import io.ktor.http.m_2
import io.ktor.http.p_2
import io.ktor.util.b_2
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.CoroutineContext

interface HttpRequestContext : m_2, CoroutineScope {
    val method: p_2
    val url: C_2
    val attributes: b_2
    override val coroutineContext: CoroutineContext
}
