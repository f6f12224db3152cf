package com.symerex.client.util

/**
 * The Application's build switches, in the order the Application passes them; the first one is
 * lite UX mode (no recordings and a reduced menu).
 */
class AppConfig(private vararg val flags: Boolean) {
    val isLiteUXMode: Boolean
        get() = flags[0]
}
