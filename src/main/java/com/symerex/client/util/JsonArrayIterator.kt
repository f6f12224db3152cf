package com.symerex.client.util

import org.json.JSONArray

/**
 * Walks the array by index from 0. Past the end, next fails as JSONArray's get does.
 */
class JsonArrayIterator(val array: JSONArray) : Iterator<Any> {
    private var position = 0

    override fun hasNext(): Boolean = position < array.length()

    override fun next(): Any = array[position++]
}
