/*
 * Hands a single Int result to whoever implements onValue.
 */
package com.symerex.client.connect.core.recording

interface IntCallback {
    fun onValue(value: Int)
}
