/*
 * Parses a JSON object text into a LinkedHashMap of plain Java values. parseFileContent decodes
 * the top level into JsonElements with kotlinx.serialization, then hands each value to
 * toJavaValue, which recurses through nested objects and arrays. Quoted strings stay strings,
 * while other primitives are tried as boolean, Int, Long, Double and Float in that order.
 */
package app.config

import java.io.Serializable
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object JsonValueConverter {

    /** Parses a JSON object string into a map whose values are plain Java values. */
    @JvmStatic
    fun parseFileContent(fileContent: String): LinkedHashMap<String, Any?> {
        val json = Json
        val source = json.decodeFromString(
            MapSerializer(String.serializer(), JsonElement.serializer()),
            fileContent,
        )
        val out = LinkedHashMap<String, Any?>()
        // Inserting into a LinkedHashMap keeps entries in the order they come out of source.
        for ((k, v) in source) out[k] = toJavaValue(v)
        return out
    }

    /** Converts a JSON element into strings, booleans, numbers, maps and lists. */
    @JvmStatic
    fun toJavaValue(el: JsonElement): Serializable = when (el) {
        is JsonPrimitive -> if (el.isString) {
            // A quoted value such as "true" or "42" stays a String; only unquoted primitives are
            // converted.
            el.content
        } else {
            val s = el.content
            // Example: 42 becomes Int 42, 3000000000 overflows Int and becomes Long, and 1.5
            // becomes Double. A JSON null has content "null", matches no branch and comes back as
            // the String "null".
            when {
                s.equals("true", ignoreCase = true) -> true
                s.equals("false", ignoreCase = true) -> false
                s.toIntOrNull() != null -> s.toInt()
                s.toLongOrNull() != null -> s.toLong()
                s.toDoubleOrNull() != null -> s.toDouble()
                s.toFloatOrNull() != null -> s.toFloat()
                else -> s
            }
        }
        is JsonObject -> LinkedHashMap<String, Any?>().also { dst ->
            for ((k, v) in el) dst[k] = toJavaValue(v)
        }
        is JsonArray -> el.map { toJavaValue(it) } as Serializable
    }
}
