package sources

/**
 * A playback URL template ("https://{LIVEHOST}/{MID}...") and the directives that say how its
 * filled values are encoded (single_url_encode, triple_encode_tivokvps, remove_special_chars).
 */
class UrlTemplateSource(val template: String) {

    val directives: HashSet<String> = HashSet()

    override fun toString(): String = "UrlTemplateSource($template, $directives)"
}
