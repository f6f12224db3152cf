package com.symerex.client.connect.core.util

/**
 * Tidies the query parameters of a spoken or typed deep link before they are searched for:
 * values lose surrounding blanks and repeated inner blanks, and parameters left empty are dropped.
 */
object QueryFormatter {

    private val BLANKS = Regex("\\s+")

    @JvmStatic
    fun format(params: MutableMap<String, String>) {
        val iterator = params.entries.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val value = entry.value.trim().replace(BLANKS, " ")
            if (value.isEmpty()) {
                iterator.remove()
            } else {
                entry.setValue(value)
            }
        }
    }
}
