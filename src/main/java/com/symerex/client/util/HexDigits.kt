package com.symerex.client.util

/**
 * HexDigits
 * Supply characters for hex digits
*/
object HexDigits {
    /**
     * A value from 0 to 15 indexes its uppercase digit, e.g. 11 gives 'B'.
     */
    val digits = "0123456789ABCDEF".toCharArray()
    val ZERO = 0
}
