package app.guide

/**
 * A set of named style attributes. [chain] takes from another style each attribute this one does
 * not set yet, so a style chained with several ids keeps the first id's value of each attribute.
 */
class Style {
    val attributes = LinkedHashMap<String, Any?>()

    fun chain(other: Style?): Style {
        other?.attributes?.forEach { (name, value) -> attributes.putIfAbsent(name, value) }
        return this
    }
}
