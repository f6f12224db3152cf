/*
 * Adapts a function returning a Number to a Comparator, truncating results to Int.
 */
package com.symerex.client.connect.core.datasources

internal class FunctionComparator(private val compareFunction: (Any?, Any?) -> Number) :
    Comparator<Any?> {
    override fun compare(o: Any?, o1: Any?): Int {
        return compareFunction(o, o1).toInt()
    }
}
