/*
 * Defines a one-method listener that is signaled through onComplete.
 */
package com.symerex.client.connect.core

interface Refreshable {
    fun onComplete()
}
