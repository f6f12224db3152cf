/*
 * Indexes providers by id into an insertion-ordered LinkedHashMap. With a duplicate id, the later
 * provider replaces the value but keeps the first entry's position.
 */
package app.lineup

import com.symerex.client.rest.data.OttProviderData
import io.reactivex.rxjava3.functions.Function

object ProvidersById : Function<List<OttProviderData>, Map<String, OttProviderData>> {
    override fun apply(providers: List<OttProviderData>): Map<String, OttProviderData> {
        val size = providers.size
        // Sized so every entry fits under the 0.75 load factor, with a minimum of 16. For example,
        // 30 providers gives 30/0.75+1 = 41.
        val capacity = maxOf(16, (size / 0.75f + 1f).toInt()).coerceAtLeast(16)
        val result = LinkedHashMap<String, OttProviderData>(capacity)
        for (provider in providers) {
            result[provider.id] = provider
        }
        return result
    }
}
