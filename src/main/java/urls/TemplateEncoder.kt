package urls

import java.net.URLEncoder

/**
 * Fills the {KEY} placeholders of a URL template from a parameter map. The flags say how each
 * filled value is treated: "remove_special_chars" keeps only letters, digits and "-_.",
 * "single_url_encode" URL-encodes it once, "triple_encode" three times. A placeholder with no
 * value (or a null one) becomes empty; text outside placeholders is left as it is.
 */
object TemplateEncoder {

    private val placeholder = Regex("\\{([A-Za-z0-9_]+)\\}")

    private val specialChars = Regex("[^A-Za-z0-9\\-_.]")

    @JvmStatic
    fun fillTemplate(parameters: Map<String, String?>, template: String, flags: Set<String>): String =
        placeholder.replace(template) { match -> encode(parameters[match.groupValues[1]] ?: "", flags) }

    @JvmStatic
    fun encode(value: String, flags: Set<String>): String {
        var result = value
        if (flags.contains("remove_special_chars")) {
            result = specialChars.replace(result, "")
        }
        val times = when {
            flags.contains("triple_encode") -> 3
            flags.contains("single_url_encode") -> 1
            else -> 0
        }
        repeat(times) {
            result = URLEncoder.encode(result, "UTF-8")
        }
        return result
    }
}
