/*
 * Exposes a call plus its HttpRequestData as an HttpRequestContext. Method, url, headers and
 * attributes are captured once at construction, whereas coroutineContext is read from the call
 * again on every access.
 */
package app.http.engine

import io.ktor.client.call.a_2
import io.ktor.http.C_2
import io.ktor.http.h_2
import io.ktor.http.j_2
import io.ktor.http.p_2
import io.ktor.util.f_2
import kotlin.coroutines.CoroutineContext

class HttpClientRequestContext(
    val call: a_2,
    data: HttpRequestData
) : HttpRequestContext {
    override val method = data.method
    override val url: C_2 = data.url
    val headers: j_2 = data.headers
    override val attributes: f_2 = data.attributes
    override val coroutineContext: CoroutineContext
        get() = call.c()

    override fun a(): h_2 = headers
}
