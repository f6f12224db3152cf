package app.query

import io.objectbox.Property
import io.objectbox.query.QueryBuilder

/** Conditions the personalization stores add to their ObjectBox queries. */
object QueryConditions {
    /** Rows whose string property equals value; a null value matches rows where it is null. */
    @JvmStatic
    fun <T> equal(builder: QueryBuilder<T>, property: Property<T>, value: String?): QueryBuilder<T> =
        if (value == null) builder.isNull(property) else builder.equal(property, value)
}
