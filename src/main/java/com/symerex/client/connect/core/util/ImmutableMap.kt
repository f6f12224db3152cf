package com.symerex.client.connect.core.util

import java.util.Collections

/**
 * Small unmodifiable maps, mostly of "{PLACEHOLDER}" -> text for string replacements. The one-entry forms
 * take the value first and then its key, e.g. of(title, "{SERIES_TITLE}"); the longer forms take key,
 * value, key, value ... in the order the entries keep.
 */
object ImmutableMap {

    @JvmStatic
    fun <K, V> of(value: V, key: K): Map<K, V> = Collections.singletonMap(key, value)

    @JvmStatic
    fun <K, V> ofValue(value: V, key: K): Map<K, V> = of(value, key)

    @JvmStatic
    fun <K, V> ofEntry(value: V, key: K): Map<K, V> = of(value, key)

    @JvmStatic
    fun <K, V> withEntry(value: V, key: K): Map<K, V> = of(value, key)

    @JvmStatic
    fun <K, V> singleton(value: V, key: K): Map<K, V> = of(value, key)

    @JvmStatic
    fun <K, V> singleEntry(value: V, key: K): Map<K, V> = of(value, key)

    @JvmStatic
    fun <K, V> of(k1: K, v1: V, k2: K, v2: V): Map<K, V> = entries(k1, v1, k2, v2)

    @JvmStatic
    fun <K, V> ofTwo(k1: K, v1: V, k2: K, v2: V): Map<K, V> = entries(k1, v1, k2, v2)

    @JvmStatic
    fun <K, V> of(k1: K, v1: V, k2: K, v2: V, k3: K, v3: V): Map<K, V> = entries(k1, v1, k2, v2, k3, v3)

    @JvmStatic
    fun <K, V> ofThree(k1: K, v1: V, k2: K, v2: V, k3: K, v3: V): Map<K, V> = entries(k1, v1, k2, v2, k3, v3)

    @Suppress("UNCHECKED_CAST")
    private fun <K, V> entries(vararg keysAndValues: Any?): Map<K, V> {
        val map = LinkedHashMap<K, V>()
        var i = 0
        while (i < keysAndValues.size) {
            val key = keysAndValues[i] as K
            require(!map.containsKey(key)) { "duplicate key: $key" }
            map[key] = keysAndValues[i + 1] as V
            i += 2
        }
        return Collections.unmodifiableMap(map)
    }
}
