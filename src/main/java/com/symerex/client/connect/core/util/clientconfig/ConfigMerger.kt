package com.symerex.client.connect.core.util.clientconfig

import app.config.JsonValueConverter
import org.json.JSONObject

/**
 * Lays a client config JSON over a map of config values: each key of the JSON replaces the key of
 * the same name, and keys the JSON does not name keep their value. The values go in as
 * [JsonValueConverter] types them (strings, booleans, numbers, maps and lists).
 */
object ConfigMerger {

    @JvmStatic
    fun merge(configMap: MutableMap<String, Any?>, json: JSONObject) {
        configMap.putAll(JsonValueConverter.parseFileContent(json.toString()))
    }
}
