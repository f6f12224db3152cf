/*
 * Contract for adding or removing several items of one type at once.
 */
package app.data.batch

interface BatchOperations<T> {

    fun addAll(items: List<T>)

    fun removeAll(items: List<T>)

    fun addItems(vararg items: T)
}
