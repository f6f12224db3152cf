package com.symerex.client.auth

/**
 * Gives the auth code its log; the app sets one that writes to its own logger.
 */
interface LogProvider {
    val log: Logger

    interface Logger {
        fun v(tag: String, message: String)
        fun d(tag: String, message: String)
        fun i(tag: String, message: String)
        fun e(tag: String, message: String)
    }
}
