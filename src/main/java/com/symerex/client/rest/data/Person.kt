package com.symerex.client.rest.data

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * A person of the cast and crew (actor, director...), with the person's images.
 */
data class Person(
    var person_id: String = "",
    var name: String = "",
    var role: String = "",
    var images: List<ImageData> = emptyList()
) {
    /** The person's fields by their JSON names, e.g. "person_id" to the id. */
    fun serializeToMap(): Map<String, Any?> =
        gson.fromJson(gson.toJson(this), object : TypeToken<Map<String, Any?>>() {}.type)

    private companion object {
        val gson = Gson()
    }
}
