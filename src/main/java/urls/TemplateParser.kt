package urls

/**
 * A playback URL template split into its base ("https://{LIVEHOST}/live/{MID}.m3u8") and its
 * query parameters in order ("token" -> "{TOKEN}"). Values stay as written, placeholders and all,
 * for TemplateEncoder to fill.
 */
class TemplateParser(template: String) {

    var baseUrl: String

    val queryParams: LinkedHashMap<String, String> = LinkedHashMap()

    init {
        val queryStart = template.indexOf('?')
        if (queryStart < 0) {
            baseUrl = template
        } else {
            baseUrl = template.substring(0, queryStart)
            for (pair in template.substring(queryStart + 1).split('&')) {
                if (pair.isEmpty()) continue
                val equals = pair.indexOf('=')
                if (equals < 0) {
                    queryParams[pair] = ""
                } else {
                    queryParams[pair.substring(0, equals)] = pair.substring(equals + 1)
                }
            }
        }
    }

    /** Adds (or replaces) parameters; a null value is sent empty. */
    fun addQueryParams(params: Map<String, String?>) {
        for ((key, value) in params) {
            queryParams[key] = value ?: ""
        }
    }
}
