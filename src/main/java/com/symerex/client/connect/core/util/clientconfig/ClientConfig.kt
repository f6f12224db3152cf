package com.symerex.client.connect.core.util.clientconfig

import android.content.Context
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.PublishSubject
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * The client config: keys and values that the backend (or the copy stored on the device) sets for this
 * client. Values are strings, numbers, booleans, maps and lists, or the JSON objects and arrays they came
 * from. A key that is missing reads as false, 0, "", null or an empty JSON value. [load] fetches the config;
 * [configSubject] tells when a new one was applied.
 */
abstract class ClientConfig {

    /** Hears the end of a load. */
    interface ClientConfigListener {
        fun onCompleted()

        fun onError(throwable: Throwable)
    }

    interface Callback : ClientConfigListener

    @Volatile
    var configMap: MutableMap<String, Any?> = HashMap()

    /** Gets the config each time one has been applied. */
    val configSubject: PublishSubject<ClientConfig> = PublishSubject.create()

    /** Counted down when the first config has been applied (see [configSubject]). */
    private val firstApplied = CountDownLatch(1).also { latch -> configSubject.subscribe { latch.countDown() } }

    /**
     * Waits until a config is in place, at most [LOAD_WAIT_SECONDS]; returns at once when one
     * already is. After a timeout, reads give the missing keys' defaults.
     */
    fun ensureLoaded() {
        if (configMap.isEmpty()) firstApplied.await(LOAD_WAIT_SECONDS, TimeUnit.SECONDS)
    }

    /** Loads the config and applies it, then tells [callback]. */
    abstract fun load(context: Context, callback: Callback)

    /** Emits, for each config applied from now on, whether its values differ from the one before. */
    fun observeChanges(): Observable<Boolean> {
        var last: Map<String, Any?> = HashMap(configMap)
        return configSubject.map { config ->
            val current: Map<String, Any?> = HashMap(config.configMap)
            val changed = current != last
            last = current
            changed
        }
    }

    fun containsKey(key: String): Boolean = configMap.containsKey(key)

    fun hasKey(key: String): Boolean = containsKey(key)

    fun hasConfig(key: String): Boolean = containsKey(key)

    fun containsConfig(key: String): Boolean = containsKey(key)

    /** The value under [key] as its callers read it: a JSON object as a Map, an array as a List (as [getConfigValue]). */
    fun getValue(key: String): Any? = plain(configMap[key])

    fun getConfigValue(key: String): Any? = plain(configMap[key])

    /** The JSON object under [key] read as [type], or null when the key is missing or null. */
    fun <T> getObject(type: Class<T>, key: String): T? {
        val value = configMap[key]
        if (value == null || value == JSONObject.NULL) return null
        return com.google.gson.Gson().fromJson(value.toString(), type)
    }

    /**
     * The JSON object under [key] read as [type], for a config entry the caller needs: a missing
     * or null entry throws, naming the key.
     */
    fun <T> getConfig(type: Class<T>, key: String): T =
        getObject(type, key) ?: throw IllegalStateException("Client config has no \"$key\"")

    /** The value as [type], or null when it is missing or of another type. */
    fun <T> getTypedValue(type: Class<T>, key: String): T? {
        val value = plain(configMap[key])
        return if (type.isInstance(value)) type.cast(value) else null
    }

    fun getString(key: String): String = configMap[key]?.takeIf { it != JSONObject.NULL }?.toString() ?: ""

    /** True for a boolean true or the text "true" (any case). */
    fun getBoolean(key: String): Boolean = when (val value = configMap[key]) {
        is Boolean -> value
        is String -> value.trim().equals("true", ignoreCase = true)
        else -> false
    }

    fun isEnabled(key: String): Boolean = getBoolean(key)

    fun getFlag(key: String): Boolean = getBoolean(key)

    fun getInt(key: String): Int = getLong(key).toInt()

    fun getLong(key: String): Long = when (val value = configMap[key]) {
        is Number -> value.toLong()
        is String -> value.trim().toLongOrNull() ?: value.trim().toDoubleOrNull()?.toLong() ?: 0L
        else -> 0L
    }

    fun getDouble(key: String): Double = when (val value = configMap[key]) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull() ?: 0.0
        else -> 0.0
    }

    /** [getJsonObject] under the name the EAN force-tune lookup uses. */
    fun getJson(key: String): JSONObject = getJsonObject(key)

    fun getJsonObject(key: String): JSONObject = when (val value = configMap[key]) {
        is JSONObject -> value
        is Map<*, *> -> JSONObject(value)
        is String -> if (value.trim().startsWith("{")) JSONObject(value) else JSONObject()
        else -> JSONObject()
    }

    fun getJSONObject(key: String): JSONObject = getJsonObject(key)

    fun getJsonArray(key: String): JSONArray = when (val value = configMap[key]) {
        is JSONArray -> value
        is Collection<*> -> JSONArray(value)
        is String -> if (value.trim().startsWith("[")) JSONArray(value) else JSONArray()
        else -> JSONArray()
    }

    /** A list value (e.g. RecordingMediaSession's media_quality_priority_order); empty when the key is missing or holds no list. */
    fun getList(key: String): List<Any?> = plain(configMap[key]) as? List<*> ?: ArrayList<Any?>()

    /** A list value as texts (e.g. hpt AdTileClickListener's media_quality_priority_order); empty when the key is missing or holds no list. */
    fun getStringList(key: String): List<String> = getList(key).mapNotNull { it?.takeIf { it != JSONObject.NULL }?.toString() }

    /** A list of maps (e.g. filter entries); empty when the key is missing or holds something else. */
    fun getMapList(key: String): List<Map<String, Any?>> {
        val list = plain(configMap[key]) as? List<*> ?: return ArrayList()
        val result = ArrayList<Map<String, Any?>>()
        for (item in list) {
            if (item is Map<*, *>) {
                @Suppress("UNCHECKED_CAST")
                result.add(item as Map<String, Any?>)
            }
        }
        return result
    }

    /** JSON objects and arrays as maps and lists, all the way down. */
    private fun plain(value: Any?): Any? = when (value) {
        is JSONObject -> {
            val map = LinkedHashMap<String, Any?>()
            for (name in value.keys()) {
                map[name] = plain(value.opt(name))
            }
            map
        }
        is JSONArray -> {
            val list = ArrayList<Any?>()
            for (i in 0 until value.length()) {
                list.add(plain(value.opt(i)))
            }
            list
        }
        JSONObject.NULL -> null
        else -> value
    }

    companion object {
        /** How long [ensureLoaded] waits for the first config. */
        const val LOAD_WAIT_SECONDS = 5L
    }
}
