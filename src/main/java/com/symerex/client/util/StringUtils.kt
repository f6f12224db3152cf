package com.symerex.client.util

import android.util.Patterns

/**
 * Checks and joins for strings, collections and maps. A null value counts as empty everywhere;
 * "text" means a value with at least one non-whitespace character.
 */
object StringUtils {

    private const val CSV_SEPARATOR = ","

    /**
     * True for null, an empty text, collection, map or array; any other value is not empty. It takes any
     * value, so that a call with a bare null or a number has one meaning.
     */
    @JvmStatic
    fun isEmpty(value: Any?): Boolean = when (value) {
        null -> true
        is CharSequence -> value.length == 0
        is Collection<*> -> value.isEmpty()
        is Map<*, *> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> false
    }

    @JvmStatic
    fun isNotEmpty(value: Any?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNullOrEmpty(value: CharSequence?): Boolean = isEmpty(value)

    @JvmStatic
    fun isNullOrEmpty(value: Collection<*>?): Boolean = isEmpty(value)

    @JvmStatic
    fun isNotNullOrEmpty(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNotNullOrEmpty(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isEmptyText(value: CharSequence?): Boolean = isEmpty(value)

    @JvmStatic
    fun isTextEmpty(value: CharSequence?): Boolean = isEmpty(value)

    @JvmStatic
    fun isNotEmptyText(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNotEmptyString(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isStringNotEmpty(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isEmptyString(value: CharSequence?): Boolean = isEmpty(value)

    @JvmStatic
    fun hasValue(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isValid(value: CharSequence?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isBlank(value: CharSequence?): Boolean = value == null || value.isBlank()

    @JvmStatic
    fun isNotBlank(value: CharSequence?): Boolean = !isBlank(value)

    @JvmStatic
    fun hasText(value: CharSequence?): Boolean = !isBlank(value)

    @JvmStatic
    fun nullToEmpty(value: String?): String = value ?: ""

    @JvmStatic
    fun hasItems(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun hasElements(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun hasValues(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun hasContent(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNonEmpty(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNotEmptyList(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isNotEmptyCollection(value: Collection<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isEmptyList(value: Collection<*>?): Boolean = isEmpty(value)

    @JvmStatic
    fun isEmptyCollection(value: Collection<*>?): Boolean = isEmpty(value)

    @JvmStatic
    fun isCollectionEmpty(value: Collection<*>?): Boolean = isEmpty(value)

    /** True when the request path has no segments, i.e. names nothing on the device to open. */
    @JvmStatic
    fun isLocal(value: Collection<*>?): Boolean = isEmpty(value)

    @JvmStatic
    fun hasEntries(value: Array<*>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun isMapEmpty(value: Map<*, *>?): Boolean = isEmpty(value)

    @JvmStatic
    fun isNotEmptyMap(value: Map<*, *>?): Boolean = !isEmpty(value)

    @JvmStatic
    fun <T> orEmpty(value: List<T>?): List<T> = value ?: emptyList()

    @JvmStatic
    fun <T> nullSafeList(value: List<T>?): List<T> = value ?: emptyList()

    @JvmStatic
    fun <T> emptyIfNull(value: List<T>?): List<T> = value ?: emptyList()

    /** True when no value is null (a Java caller passes the values, a Kotlin caller an array of them). */
    @JvmStatic
    fun allNotNull(vararg values: Any?): Boolean = values.all { it != null }

    @JvmStatic
    @JvmName("allNotNullIn")
    fun allNotNull(values: Array<out Any?>?): Boolean = values != null && values.all { it != null }

    @JvmStatic
    fun areAllNotNull(values: Array<out Any?>?): Boolean = allNotNull(values)

    @JvmStatic
    fun noneNull(values: Array<out Any?>?): Boolean = allNotNull(values)

    @JvmStatic
    fun isNotNull(value: Any?): Boolean = value != null

    @JvmStatic
    @JvmName("isNotNullIn")
    fun isNotNull(values: Array<out Any?>?): Boolean = allNotNull(values)

    /** True when every flag is true; null counts as false. */
    @JvmStatic
    fun allTrue(vararg flags: Boolean?): Boolean = flags.all { it == true }

    /** True when at least one flag is true; null counts as false. */
    @JvmStatic
    fun anyTrue(vararg flags: Boolean?): Boolean = flags.any { it == true }

    /** The items' texts joined with [separator]; null items are left out. */
    @JvmStatic
    fun join(separator: String, items: Collection<*>?): String =
        items?.filterNotNull()?.joinToString(separator) ?: ""

    /** The items' texts as comma-separated values. */
    @JvmStatic
    fun join(items: Collection<*>?): String = join(CSV_SEPARATOR, items)

    /** The array's texts joined with [separator]; null items are left out. */
    @JvmStatic
    fun join(separator: String, items: Array<out String?>?): String =
        items?.filterNotNull()?.joinToString(separator) ?: ""

    /** The non-empty parts joined with single spaces (for accessibility texts). */
    @JvmStatic
    fun join(vararg parts: CharSequence?): String = spaced(parts)

    @JvmStatic
    fun joinWith(separator: String, items: Collection<*>?): String = join(separator, items)

    @JvmStatic
    fun listToCSV(separator: String, items: Collection<*>?): String = join(separator, items)

    @JvmStatic
    fun listToString(separator: String, items: Collection<*>?): String = join(separator, items)

    @JvmStatic
    fun listToString(items: Collection<*>?, separator: String): String = join(separator, items)

    @JvmStatic
    fun concat(vararg parts: CharSequence?): String = spaced(parts)

    @JvmStatic
    fun listToSpacedString(vararg parts: CharSequence?): String = spaced(parts)

    @JvmStatic
    fun buildContentDescription(vararg parts: CharSequence?): String = spaced(parts)

    /** The same accessibility text, under the name the TV recording details screen builds its button descriptions by. */
    @JvmStatic
    fun describe(vararg parts: CharSequence?): String = spaced(parts)

    /**
     * Puts the arguments into the "{}" places of [template] in turn; arguments left over are added after
     * it, each after a space.
     */
    @JvmStatic
    fun format(template: String?, vararg args: CharSequence?): String {
        val text = StringBuilder()
        var used = 0
        var start = 0
        val pattern = template ?: ""
        while (used < args.size) {
            val at = pattern.indexOf("{}", start)
            if (at < 0) {
                break
            }
            text.append(pattern, start, at).append(args[used++] ?: "")
            start = at + 2
        }
        text.append(pattern, start, pattern.length)
        while (used < args.size) {
            val arg = args[used++]
            if (!isEmpty(arg)) {
                text.append(' ').append(arg)
            }
        }
        return text.toString()
    }

    /** The comma-separated values of [csv], trimmed, without empty ones. */
    @JvmStatic
    fun split(csv: String?): List<String> =
        csv?.split(CSV_SEPARATOR)?.map { it.trim() }?.filter { it.isNotEmpty() } ?: emptyList()

    @JvmStatic
    fun splitToList(csv: String?): List<String> = split(csv)

    @JvmStatic
    fun toList(csv: String?): List<String> = split(csv)

    /** The values sorted and comma-separated, so that equal sets give equal strings. */
    @JvmStatic
    fun sortAndJoin(values: Collection<String?>?): String = join(CSV_SEPARATOR, values?.filterNotNull()?.sorted())

    @JvmStatic
    fun listToSortedCSV(values: Collection<String?>?): String = sortAndJoin(values)

    @JvmStatic
    fun isValidUrl(url: String?): Boolean = !isEmpty(url) && Patterns.WEB_URL.matcher(url!!).matches()

    /** True for a non-empty run of decimal digits. */
    @JvmStatic
    fun isValidNumber(value: String?): Boolean = !isEmpty(value) && value!!.all { it in '0'..'9' }

    @JvmStatic
    fun isNumber(value: String?): Boolean = isValidNumber(value)

    /** The bytes as uppercase hexadecimal digits, two per byte. */
    @JvmStatic
    fun encode(bytes: ByteArray): String {
        val text = StringBuilder(bytes.size * 2)
        for (b in bytes) {
            val v = b.toInt() and 0xFF
            text.append(HexDigits.digits[v ushr 4]).append(HexDigits.digits[v and 0x0F])
        }
        return text.toString()
    }

    private fun spaced(parts: Array<out CharSequence?>): String =
        parts.filter { !isBlank(it) }.joinToString(" ") { it.toString().trim() }
}
