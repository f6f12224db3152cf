/*
 * Passes only strings that contain LIVESERVICE, matched case-sensitively; a non-String input
 * throws ClassCastException.
 */
package app.media3

import io.reactivex.rxjava3.functions.Predicate

object LiveServicePredicate : Predicate<Any> {
    override fun test(s: Any): Boolean {
        return (s as String).contains("LIVESERVICE", ignoreCase = false)
    }
}
