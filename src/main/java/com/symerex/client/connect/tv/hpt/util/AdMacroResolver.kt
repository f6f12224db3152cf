/*
 * Replaces bracketed macro tokens in ad URLs and log strings with values from a fixed table of
 * known keys. Callers first set values with setReplacement, then call resolveMacros or
 * resolveMacroList. Every bracketed token is replaced, and a token with no table entry becomes
 * empty text.
 */
package com.symerex.client.connect.tv.hpt.util

import java.util.regex.Matcher
import java.util.regex.Pattern

/**
 * resolves macros of type [anything] with replacements.
 */
class AdMacroResolver {

    /**
     * Only these keys can ever receive a value, and each starts as empty text, so an unset macro
     * is removed from the output.
     */
    private val replacements = linkedMapOf<String, String>(
        "[TILE_POSITION]" to "",
        "[ERROR_CODE]" to "",
        "[ERROR_MESSAGE]" to "",
        "[ToUnixTimeMilliseconds]" to "",
        "[REPLACE_CORRELATOR]" to "",
        "[LINE_ITEM_ID]" to "",
        "[EXTERNAL_PROVIDER_ID]" to "",
        "[CTA]" to "",
        "[ad_error.error_message]" to ""
    )

    /**
     * A null or empty input gives an empty list, and otherwise each string is resolved in order.
     */
    fun resolveMacroList(list: List<String>?): List<String> {
        val resolveded_list = mutableListOf<String>()
        if (!list.isNullOrEmpty()) {
            list.forEach {
                resolveded_list.add(resolveMacros(it))
            }
        }
        return resolveded_list.toList()
    }

    /**
     * For example, with [LINE_ITEM_ID] set to 42, "id=[LINE_ITEM_ID]&x=[FOO]" becomes "id=42&x=",
     * because unknown tokens map to empty text.
     */
    fun resolveMacros(adUrl: String): String { // regex to detect macros of type [macro_name]
        val p = MACRO_PATTERN.matcher(adUrl)
        val sb = StringBuffer()
        while (p.find()) {
            val macro = p.group(0) ?: continue
            // quoteReplacement keeps any $ or \ in a value literal instead of reading them as
            // group references.
            p.appendReplacement(sb, Matcher.quoteReplacement(replacements[macro] ?: ""))
        }
        p.appendTail(sb)
        return sb.toString()
    }

    /**
     * Keys outside the initial table are ignored silently, so the set of macros cannot grow.
     */
    fun setReplacement(key: String, value: String) {
        if (replacements.containsKey(key)) {
            replacements[key] = value
        }
    }

    companion object {
        /**
         * The reluctant match runs from a [ to the nearest ], so "[[A]]" matches "[[A]" and leaves
         * a trailing ].
         */
        private val MACRO_PATTERN: Pattern = Pattern.compile("\\[.*?\\]")
    }
}
