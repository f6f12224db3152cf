/*
 * Bundles what one request carries. Two derived properties read the same map, stored in attributes
 * under c_2.a: capabilities takes its key set once, at construction, while typeInfo looks up r_2.d
 * in that map on every read.
 */
package app.http.engine

import content.RequestBody
import io.ktor.client.engine.b_2
import io.ktor.client.engine.c_2
import io.ktor.client.plugins.r_2
import io.ktor.http.C_2
import io.ktor.http.j_2
import io.ktor.http.p_2
import io.ktor.util.f_2
import kotlinx.coroutines.o_2

class HttpRequestData(
    val url: C_2,
    val method: p_2,
    val headers: j_2,
    val body: RequestBody,
    val executionContext: o_2,
    val attributes: f_2
) {
    /**
     * Becomes an empty set when the attribute is absent.
     */
    @Suppress("UNCHECKED_CAST")
    val capabilities: Set<b_2<*>> =
        (attributes.d(c_2.a) as Map<b_2<*>, Any>?
            ?: emptyMap<b_2<*>, Any?>()
                ).keys

    /**
     * Null when the map is missing or has no entry for r_2.d.
     */
    val typeInfo: Any?
        get() {
            val capability = r_2.d
            val engineCapabilities = attributes.d(c_2.a) as Map<*, *>?
            return engineCapabilities?.get(capability)
        }

    override fun toString(): String = "HttpRequestData(url=$url, method=$method)"
}
