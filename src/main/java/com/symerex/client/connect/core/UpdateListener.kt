/*
 * Defines a one-method listener that is signaled through onReady, with no arguments.
 */
package com.symerex.client.connect.core

interface UpdateListener {
    fun onReady()
}
