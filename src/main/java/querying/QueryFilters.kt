package querying

import io.objectbox.Property
import io.objectbox.query.QueryBuilder

/**
 * Conditions shared by the recording store's list queries.
 */
object QueryFilters {
    /**
     * Keeps the recordings of one stored category ("movies" or "tv", see the recording store's save);
     * an empty category keeps every recording.
     */
    @JvmStatic
    fun <T> applyCategory(builder: QueryBuilder<T>, categoryProperty: Property<T>, category: String) {
        if (category.isNotEmpty()) {
            builder.equal(categoryProperty, category)
        }
    }
}
