package com.symerex.client.connect.core.assets

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.File
import java.io.IOException

/**
 * Reads the operator's files that the device image ships outside the APK (under
 * [getAssetDirectory], e.g. /data/vendor/mobi/chameleon/assets/client_config.json).
 */
class AssetLoader(@Suppress("UNUSED_PARAMETER") context: Context) {

    /** The whole text of the file at [path], or null when it is missing or cannot be read. */
    fun readAsset(path: String): String? {
        return try {
            File(path).readText()
        } catch (e: IOException) {
            null
        }
    }

    /** The file's JSON as a [type], or null when the file is missing, unreadable or not that JSON. */
    fun <T> readJson(file: File, type: Class<T>): T? {
        val text = readAsset(file.path) ?: return null
        return try {
            Gson().fromJson(text, type)
        } catch (e: JsonParseException) {
            null
        }
    }

    companion object {
        private const val VENDOR_ROOT = "/data/vendor/mobi"

        /** The directory of the operator's files named [name], e.g. "chameleon/assets". */
        @JvmStatic
        fun getAssetDirectory(name: String): File = File(VENDOR_ROOT, name)
    }
}
