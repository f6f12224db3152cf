package app.config

import com.google.gson.reflect.TypeToken

/**
 * Gson type token for a list of maps from String to Integer.
 */
internal class IntMapListTypeToken : TypeToken<List<Map<String, Int>>>()
