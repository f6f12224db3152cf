package app.media3

import app.functions.Filter

object LiveServicePredicate : Filter {
    override fun test(s: Any?): Boolean {
        // The match is case-sensitive. A null or non-String argument throws on the cast.
        return (s as String).contains("LIVESERVICE", ignoreCase = false)
    }
}
