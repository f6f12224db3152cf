/*
 * Merges collections without duplicates and prunes member-scope lists, dropping nulls and the
 * shared empty scope by identity while keeping their order.
 */
package app.scopes

import kotlin.reflect.jvm.internal.impl.utils.SmartList
import kotlin.reflect.jvm.internal.impl.resolve.scopes.MemberScope

fun <T> union(
    collection1: Collection<T>?,
    collection: Collection<T>
): Collection<T>? {
    if (collection.isEmpty()) return collection1
    if (collection1 == null) return collection

    // An existing LinkedHashSet is extended in place; anything else is copied first.
    val result: MutableCollection<T> = if (collection1 is LinkedHashSet<*>) {
        @Suppress("UNCHECKED_CAST")
        collection1 as LinkedHashSet<T>
    } else {
        LinkedHashSet(collection1)
    }

    result.addAll(collection)

    return result
}

fun filterScopes(array: ArrayList<MemberScope?>): SmartList<MemberScope> =
    SmartList<MemberScope>().apply {
        addAll(array.filterNotNull().filterNot { it === MemberScope.Empty.INSTANCE })
    }
