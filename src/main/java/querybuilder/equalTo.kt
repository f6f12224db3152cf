package querybuilder

import io.objectbox.Property
import io.objectbox.query.QueryBuilder

/**
 * Adds "property equals value" to the query; a null value matches the rows where the property is null.
 */
fun <T> QueryBuilder<T>.equalTo(property: Property<T>, value: String?): QueryBuilder<T> =
    if (value == null) isNull(property) else equal(property, value)
