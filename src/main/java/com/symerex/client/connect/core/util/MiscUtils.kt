package com.symerex.client.connect.core.util

import com.symerex.client.connect.core.log.AppLogger
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Odd jobs: the largest of some times, error logging for failed calls, and JSON for event payloads.
 */
object MiscUtils {

    @JvmStatic
    fun maxOf(first: Long, vararg others: Long): Long = others.fold(first) { max, value -> Math.max(max, value) }

    /** Logs that [call] failed with [error]. */
    @JvmStatic
    fun logCallError(tag: String, call: String, error: Throwable?) {
        AppLogger.getInstance().error(tag, "{} failed: {}", call, error?.message, error)
    }

    @JvmStatic
    fun logException(tag: String, call: String, error: Throwable?) = logCallError(tag, call, error)

    /** The map as a JSON object: numbers, booleans and texts as they are, maps and lists nested, null as null. */
    @JvmStatic
    fun toJsonObject(values: Map<String, Any?>): JsonObject = JsonObject(values.mapValues { toJson(it.value) })

    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is JsonElement -> value
        is Number -> JsonPrimitive(value)
        is Boolean -> JsonPrimitive(value)
        is Map<*, *> -> JsonObject(value.entries.associate { it.key.toString() to toJson(it.value) })
        is Iterable<*> -> JsonArray(value.map { toJson(it) })
        else -> JsonPrimitive(value.toString())
    }
}
